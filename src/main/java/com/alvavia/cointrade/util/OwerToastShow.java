/*
 * Shows one short toast at a time from any thread. Calls made off the main thread are posted to
 * the main looper, and the previous toast is cancelled before the next one is shown.
 */
package com.alvavia.cointrade.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvavia.cointrade.application.AppApplication;

/**
 * 全局的Toast提示，使用Application上下文，可在任意线程调用
 */
public class OwerToastShow {

    private static Toast toast;
    /**
     * Bound to the main looper explicitly, so posting works from threads that have no looper of
     * their own.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final String message) {
        // Empty text or a missing application context shows nothing.
        if (TextUtils.isEmpty(message) || AppApplication.context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(message);
        } else {
            //切回主线程
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(message);
                }
            });
        }
    }

    private static void showToast(String message) {
        //取消上一个，避免连续点击时排队显示
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(AppApplication.context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
