package com.velletix.action.utils;

import android.util.Base64;

import java.util.List;

/**
 * Small checks for XYActionChecker: its message types, empty values and the switch's "false".
 */
public class ActionUtils {
    private static final int MSG_REQUEST_STATUS = 1;
    private static final int MSG_HANDLE_RESPONSE = 2;
    private static final int MSG_UPLOAD_IMAGES = 3;

    public static boolean isRequestStatusMessage(int what) {
        return what == MSG_REQUEST_STATUS;
    }

    public static boolean isHandleResponseMessage(int what) {
        return what == MSG_HANDLE_RESPONSE;
    }

    public static boolean isUploadImagesMessage(int what) {
        return what == MSG_UPLOAD_IMAGES;
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /** True only for "false", in any case. */
    public static boolean isFalseValue(String value) {
        return "false".equalsIgnoreCase(value);
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** Base64 without line breaks; null for no data. */
    public static String encodeBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
