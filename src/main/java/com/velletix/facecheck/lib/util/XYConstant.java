/*
 * Shared configuration: service hosts, request paths, a face-capture time limit, response field
 * names and an encryption key string.
 */
package com.velletix.facecheck.lib.util;

/**
 * 配置文件
 */
public class XYConstant {
    public static final String LiCENCE_PRO_URL = "https://api.sdkvendor.example";
    public static final String LiCENCE_TEST_URL = "https://test.sdkvendor.example";
    public static final String QAS_URL = "http://qas.sdkvendor.example";
    public static final String TEST_URL = " https://dev-api.sdkvendor.example";
    public static final String PRO_URL = "https://cv.sdkvendor.example";
    /**
     * Not final, so code can reassign the host at runtime; it starts at the production host.
     */
    public static String Base_URL = PRO_URL;


    /**
     * 20 * 1000 gives 20000 milliseconds, i.e. twenty seconds.
     */
    public static final int DEFAULT_LIMIT_TOTAL_TIME_FACE = 20 * 1000;
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";

    public static final String URL_ENHANCEDBIOPSY = "/gateway/cvas-auth/entry/sdk/auth/v1/imageLiveDetect";
    public static final String URL_ASSESSMENT = "/gateway/cvas-auth/entry/sdk/auth/rlbd";
    public static String API_CHECK_LICENSE = "/entry/sdk/checkLicense";
    public static final String URL_CALLBACK = "/gateway/cvas-auth/entry/sdk/callback";

    public static final String ENCRYPT_KEY_AES_OCR = "AES_KEY_16_BYTES";
}
