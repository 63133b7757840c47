/*
 * Logging facade whose plain d, i, w, e, v and print methods return without output because
 * IS_DEBUG is false. Only dThrid, iThird and eThird write to logcat, and only when
 * XYFaceCheckSDK.getInstance().isDebug() is true. Most of these prefix the message with the
 * caller's file, line and method.
 */
package com.velletix.facecheck.lib.util;

import android.util.Log;

import com.velletix.facecheck.lib.XYFaceCheckSDK;

/**
 * 用于log过滤打印处理
 *
 */
public class Loggers {


    public static final String TAG_NET = "network";
    private static final String TAG = "velletix";
    /**
     * Compile-time false, so every method guarded by it is a no-op.
     */
    private static final boolean IS_DEBUG = false;
    private static final boolean MIGRATION_HELPER_DEBUG = false;
    /**
     * Each debug segment from printd is at most this many characters.
     */
    private static final int MAX_LOG_LENGTH = 3000;


    /**
     * Always returns false, independent of IS_DEBUG.
     */
    public static boolean isDebug() {
        return false;
    }

    public static boolean getMigrationHelperDebug() {
        return false;
    }


    public static void d(String msg) {
        Loggers.d(TAG, msg);
    }

    public static void dThrid(String msg) {
        Loggers.dThrid(TAG, msg);
    }

    // 按最大长度分段打印debug日志
    private static void printd(String tag, String msg) {
        // Runs length/3000 + 1 times. A 7000-character message logs 0–3000, 3000–6000 and
        // 6000–7000. An exact multiple such as 6000 adds a final empty segment, and an empty
        // message logs one empty line.
        for (int i = 0; i <= (msg.length() / MAX_LOG_LENGTH); i++) {
            int start = i * MAX_LOG_LENGTH;
            int end = msg.length() > (i + 1) * MAX_LOG_LENGTH ? (i + 1) * MAX_LOG_LENGTH : msg.length();
            Log.d(tag, getStackTraceMsg() + msg.substring(start, end));
        }
    }

    // 按最大长度分段打印info日志
    private static void printi(String msg) {
        for (int i = 0; i <= (msg.length() / MAX_LOG_LENGTH); i++) {
            int start = i * MAX_LOG_LENGTH;
            int end = msg.length() > (i + 1) * MAX_LOG_LENGTH ? (i + 1) * MAX_LOG_LENGTH : msg.length();
            Log.i(TAG, getStackTraceMsg() + msg.substring(start, end));
        }
    }

    public static void d(String tag, String msg) {
        if (!IS_DEBUG) {
            return;
        }
    }

    /**
     * 提供给三方SDK调用使用
     */
    public static void dThrid(String tag, String msg) {
        // Null messages are skipped here; printd would throw on them.
        if (XYFaceCheckSDK.getInstance().isDebug()) {
            if (msg != null)
                printd(tag, msg);
        }
    }

    public static void i(String msg) {
        if (!IS_DEBUG) {
            return;
        }
    }

    public static void i(String tag, String msg) {
        if (!IS_DEBUG) {
            return;
        }
    }

    public static void iThird(String msg) {
        if (XYFaceCheckSDK.getInstance().isDebug()) {
            // Unlike dThrid, nothing is split or null-checked; a null msg concatenates as "null".
            Log.i(TAG, getStackTraceMsg() + msg);
        }
    }

    public static void w(String msg) {
        if (!IS_DEBUG) {
            return;
        }
    }

    public static void w(String tag, String msg) {
        if (!IS_DEBUG) {
            return;
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        if (!IS_DEBUG) {
            return;
        }
    }

    public static void e(String msg) {
        if (!IS_DEBUG) {
            return;
        }
    }

    public static void e(String tag, String msg) {
        if (!IS_DEBUG) {
            return;
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (!IS_DEBUG) {
            return;
        }
    }

    public static void eThird(String msg) {
        if (XYFaceCheckSDK.getInstance().isDebug()) {
            Log.e(TAG, msg);
        }
    }

    public static void e(Throwable e) {
        if (!IS_DEBUG) {
            return;
        }
    }

    public static void eThird(Throwable e) {
        if (XYFaceCheckSDK.getInstance().isDebug()) {
            // Logs only the caller location as the message, with the throwable's stack trace
            // attached.
            Log.e(TAG, getStackTraceMsg(), e);
        }
    }

    public static void e(String tag, Throwable e) {
        if (!IS_DEBUG) {
            return;
        }
    }

    /**
     * 提供给三方SDK调用使用
     */
    public static void eThird(String msg, Throwable e) {
        if (XYFaceCheckSDK.getInstance().isDebug()) {
            Log.e(TAG, getStackTraceMsg() + msg, e);
        }
    }

    public static void e(String tag, Exception e) {
        if (!IS_DEBUG) {
            return;
        }
    }


    public static void v(String msg) {
        if (!IS_DEBUG) {
            return;
        }
    }

    public static void v(String tag, String msg) {
        if (!IS_DEBUG) {
            return;
        }
    }


    /**
     * 获取堆栈信息
     *
     * @return
     */
    private static String getStackTraceMsg() {
        // Index 4 counts frames upward from the stack walk itself, so the frame reported depends
        // on how many Loggers calls sit between the caller and this method.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        return stackTraceElement.getFileName() + "(" + stackTraceElement.getLineNumber() + ") "
                + stackTraceElement.getMethodName() + ": ";
    }

    public static void print(Throwable e) {
        if (!IS_DEBUG) {
            return;
        }
    }
}
