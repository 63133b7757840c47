/*
 * String helpers: null to empty, and the MD5 request signature used for the device fingerprint
 * sign.
 */
package com.velletix.facecheck.lib.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class StringUtils {

    public static String getNullString(String value) {
        return value == null ? "" : value;
    }

    /**
     * The request signature: the MD5 digest, upper-case hex, of "key=value" pairs sorted by key
     * and joined with "&", a null value counting as "".
     */
    public static String getSingParams(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap orders keys by String.compareTo, so {b=2, a=null} becomes "a=&b=2" whatever
        // order the input map has.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(getNullString(entry.getValue()));
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X keeps leading zeros, so the result is always 32 upper-case hex characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5 and UTF-8, so the checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
