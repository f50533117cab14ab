/*
 * Wraps a ScrollView so that one registered listener is told of every scroll-position change,
 * receiving the view itself plus the new and previous offsets.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollActionScrollView extends ScrollView {

    /**
     * Only one listener is held: setting another replaces it, and null turns notification off.
     */
    private ScrollViewListener scrollViewListener = null;

    public ScrollActionScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollActionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollActionScrollView(Context context) {
        super(context);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The superclass runs first so its own scroll handling finishes before the listener sees
        // the offsets.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollActionScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
