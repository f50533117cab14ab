/*
 * Reads the screen size and converts dp to pixels, using the context's current display metrics.
 */
package com.calroza.tqgamesdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸工具类
 */
public class DimenUtils {

    public static int screenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int screenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * dp转px，四舍五入为整数
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a positive value to the nearest pixel; for
        // example, 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dp2px(context, dp) + 0.5f);
    }

    /**
     * Returns the unrounded value, for callers that need fractional pixels.
     */
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
