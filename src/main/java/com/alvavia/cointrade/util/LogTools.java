/*
 * Debug logging under the tag "test"; the two-argument println discards its input.
 */
package com.alvavia.cointrade.util;

import android.util.Log;

/**
 * 日志打印信息
 */

public class LogTools {

    public static void println(String info) {
        // Appending "" turns a null info into the text "null".
        Log.d("test", info + "");
    }

    public static void println(String title, String info) {
    }
}
