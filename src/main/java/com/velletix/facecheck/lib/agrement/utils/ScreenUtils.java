/*
 * Static helpers that read the context's display metrics to convert dp to px and to get the
 * screen's width and height in pixels.
 */
package com.velletix.facecheck.lib.agrement.utils;

import android.content.Context;

/**
 * 屏幕尺寸与dp换算
 */
public class ScreenUtils {

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up: 1 dp at density 1.5 gives 1.5 + 0.5 = 2
        // px.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
