package com.alvavia.cointrade.customview.wheelview;

/**
 * Receives the start and the end of scrolling, each with the wheel that scrolled.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * --轮子停止滚动时调用回调方法.
     */
    void onScrollingFinished(WheelView wheel);
}
