/*
 * Gates Android log output by one static level; each method writes only when the level reaches its
 * threshold.
 */
package com.calroza.tqgamesdk.utils;

import android.util.Log;

/**
 * 日志工具类，级别越高输出越多：0 不输出，1 error，2 warn，3 info，4 debug，5 verbose
 */
public class LogUtils {
    /**
     * Defaults to 1, so only error output appears until setLogLevel is called.
     */
    private static int logLevel = 1;

    /**
     * There is no range check: values above 5 act like 5, and values below 1 silence everything.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void error(String tag, String msg) {
        if (logLevel >= 1) {
            // String.valueOf means a null message is logged as the text "null" rather than passed
            // through as null.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (logLevel >= 4) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        if (logLevel >= 5) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
