package com.velletix.camera.view.utils;

import android.util.Log;

/**
 * Logs through android.util.Log only while isDebug is set.
 */
public class XYAWLogger {
    private static final String TAG = "XYAction";
    public static boolean isDebug = false;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
