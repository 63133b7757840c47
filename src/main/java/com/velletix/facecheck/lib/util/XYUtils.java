/*
 * Device and asset helpers: read the Android ID, build a random six-digit string, return the
 * package name, and check the five model files named in Keys. checkModelNotExsit looks for each
 * name in the root asset listing. checkModelIllegal reads each file and flags null or empty
 * contents. Both return true as soon as one model fails.
 */
package com.velletix.facecheck.lib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.provider.Settings;

import com.velletix.camera.view.utils.XYAWLogger;
import com.velletix.facecheck.lib.bean.Keys;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class XYUtils {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSerial() {
        // Each of the six draws is 0 to 9, so the result is six decimal digits and may begin with
        // zero, e.g. "042917".
        Random random = new Random();
        StringBuilder serial = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            serial.append(random.nextInt(10));
        }
        return serial.toString();
    }

    public static String getPackageName(Context context) {
        if (context != null) {
            return context.getPackageName();
        }
        // A null context yields an empty string instead of throwing.
        return "";
    }

    /**
     * 校验模型是否非法
     */
    public static boolean checkModelIllegal(Context context) {
        // The || chain stops at the first model that reads as null or zero length.
        return isModelIllegal(context, Keys.NCNN_BLINK_MODEL)
                || isModelIllegal(context, Keys.NCNN_HAVEVE_MODEL)
                || isModelIllegal(context, Keys.NCNN_TRACKING_WEIGHTS)
                || isModelIllegal(context, Keys.VELLETIX_FACEDET_V1)
                || isModelIllegal(context, Keys.VELLETIX_FACEDET_V1_PARAM);
    }

    /**
     * 校验模型不存在
     */
    public static boolean checkModelNotExsit(Context context) {
        // Each call lists the assets again. A name found in none of the listings makes the result
        // true.
        return !checkfileFromAssets(context, Keys.NCNN_BLINK_MODEL)
                || !checkfileFromAssets(context, Keys.NCNN_HAVEVE_MODEL)
                || !checkfileFromAssets(context, Keys.NCNN_TRACKING_WEIGHTS)
                || !checkfileFromAssets(context, Keys.VELLETIX_FACEDET_V1)
                || !checkfileFromAssets(context, Keys.VELLETIX_FACEDET_V1_PARAM);
    }

    /**
     * 校验模型非法
     */
    public static boolean isModelIllegal(Context context, String modelName) {
        byte[] bytes = readModelAsset(context, modelName);

        // readModelAsset returns null when the asset cannot be opened, so a missing file also
        // counts as illegal here.
        return isByteEmpty(bytes);
    }

    public static byte[] readModelAsset(Context context, String modelName) {
        byte[] buffer = null;
        try (InputStream is = context.getAssets().open(modelName)) {
            // The buffer is sized from available(), and the whole asset is read in one call.
            buffer = new byte[is.available()];
            is.read(buffer);
        } catch (Exception e) {
            XYAWLogger.e(e.toString());
        }
        return buffer;
    }

    public static boolean isByteEmpty(final byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean checkfileFromAssets(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        boolean result = false;
        try {
            // Only the asset root is listed, so a model inside a subfolder is not found. If
            // listing throws, result stays false.
            String[] strs = assetManager.list("");
            for (String str : strs) {
                if (filename.equals(str)) {
                    result = true;
                }
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }

}
