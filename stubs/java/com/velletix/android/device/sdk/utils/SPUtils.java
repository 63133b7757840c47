// Stand-in for the device-fingerprint library (com.velletix.android.device.sdk): only what
// UUIDS uses.
package com.velletix.android.device.sdk.utils;

import android.content.Context;

/**
 * SharedPreferences读写
 */
public class SPUtils {
    private static final String SP_NAME = "velletix_device_sdk";

    public static String getSharedStringData(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setSharedStringData(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
