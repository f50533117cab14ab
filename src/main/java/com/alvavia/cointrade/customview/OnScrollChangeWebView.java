/*
 * Extends WebView to sort each scroll change into reaching the bottom, resting at the top or
 * scrolling in between, and passes the scroll values to the matching callback of one listener;
 * with no listener set, only the normal WebView handling runs.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 *
 * webView扩展
 */
public class OnScrollChangeWebView extends WebView {

    private OnScrollChangeListener mOnScrollChangeListener;

    public OnScrollChangeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 监听webview滚动事件
     */
    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (mOnScrollChangeListener == null) {
            return;
        }
        // getContentHeight is in CSS pixels, so scaling it gives the content height in view
        // pixels. Subtracting the visible bottom edge leaves the unseen part, for example 1000 × 2
        // − (800 + 1200) = 0, which counts as the end.
        float distance = getContentHeight() * getScale() - (getHeight() + getScrollY());
        // The end test runs first, so a page at its bottom reports onPageEnd even when scrollY is
        // 0.
        if (Math.abs(distance) < 1f) {
            //网页到底了
            mOnScrollChangeListener.onPageEnd(left, top, oldLeft, oldTop);
        } else if (getScrollY() == 0) {//数据页停留在顶部
            mOnScrollChangeListener.onPageTop(left, top, oldLeft, oldTop);
        } else {//滚动中
            mOnScrollChangeListener.onScrollChanged(left, top, oldLeft, oldTop);
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.mOnScrollChangeListener = onScrollChangeListener;
    }

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

}
