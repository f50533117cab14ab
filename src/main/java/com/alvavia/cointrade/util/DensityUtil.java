/*
 * Converts between dp, sp and pixels using the display metrics of AppApplication.context, which
 * must be set first.
 */
package com.alvavia.cointrade.util;

import com.alvavia.cointrade.application.AppApplication;

/**
 * 密度转换工具类
 */


public class DensityUtil {

    //根据手机的分辨率从 dp 的单位转成为 px(像素)
    public static int getPxFromDp(float dpValue) {
        final float scale = AppApplication.context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest whole number: at
        // density 3, 10.2 dp gives 31 px.
        return (int) (dpValue * scale + 0.5f);
    }
    //根据手机的分辨率从 px(像素) 的单位转成为 dp
    public static int getDpFromPX(float pxValue) {
        final float scale = AppApplication.context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getSpFromPx(float pxValue) {
        // sp uses scaledDensity, which also follows the user's font-size setting.
        final float fontScale = AppApplication.context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
    public static int getPxFromSp(float spValue) {
        final float fontScale = AppApplication.context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


}
