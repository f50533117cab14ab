/*
 * Lets a ListView sit inside a scrolling parent: its height expands to fit all items, and its
 * touch handling leaves the parent free to intercept gestures.
 */
package com.lorrovia.connotationtalk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScorllViewListView extends ListView {

    public ScorllViewListView(Context context) {
        super(context);
    }

    public ScorllViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScorllViewListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Passing false clears any earlier request to block the parent, so an outer ScrollView can
        // still take over drags.
        getParent().requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(ev);
    }

    // 高度按全部子项展开，可嵌套在ScrollView中显示
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can hold, in AT_MOST mode, so every item is measured and
        // the list is never cut down to one row.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
