/*
 * Encrypts text with AES and returns single-line Base64. A built-in key is used when none is
 * given, and any failure returns null.
 */
package com.velletix.facecheck.lib.crypto;

import android.text.TextUtils;
import android.util.Base64;

import com.velletix.facecheck.lib.util.Loggers;
import com.velletix.facecheck.lib.util.XYConstant;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求内容加密：AES/ECB/PKCS5Padding，输出Base64文本
 */
public class ContentEncryptor {

    /**
     * @param content 明文
     * @param key     16字节密钥，为空时使用XYConstant.ENCRYPT_KEY_AES_OCR
     * @return Base64密文（无换行），加密失败时为null
     */
    public static String encrypt(String content, String key) {
        // TextUtils.isEmpty treats null and an empty key alike, so both select the fallback key.
        if (TextUtils.isEmpty(key)) {
            key = XYConstant.ENCRYPT_KEY_AES_OCR;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // For AES the key's UTF-8 bytes must be 16, 24 or 32 long; any other length makes init
            // throw, and the method then returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Loggers.eThird("ContentEncryptor: encrypt: e=" + e.getMessage());
            return null;
        }
    }
}
