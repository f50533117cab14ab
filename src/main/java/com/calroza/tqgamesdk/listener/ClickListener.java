/*
 * Forwards a click to onSingleClick only when at least 1000 ms of wall-clock time have passed
 * since the last forwarded click. Dropped clicks do not restart the wait, so clicks at 0, 600 and
 * 1100 ms forward the first and third.
 */
package com.calroza.tqgamesdk.listener;

import android.view.View;

/**
 * 防止重复点击的点击监听：两次点击间隔小于 MIN_CLICK_DELAY_TIME 时，后一次不会调用 onSingleClick。
 * 子类可以重写 onSingleClick（防重复），也可以直接重写 onClick（不防重复）。
 */
public abstract class ClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Kept per instance, so one listener shared by several views throttles them together.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }

    public void onSingleClick(View v) {
    }
}
