/*
 * Lets a ListView sit inside a ScrollView by measuring it at the full height of all its rows,
 * while still letting the parent intercept touch events.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 在ScrollView中使用的ListView，测量时展开全部高度
 */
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

    // 重写该方法，达到使ListView适应ScrollView的效果
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MEASURED_SIZE_MASK的高两位不用于存储大小信息
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Passing AT_MOST with this huge bound makes ListView measure every row and report their
        // summed height, so the outer ScrollView does the scrolling instead of the list.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //允许父布局拦截Touch事件
        getParent().requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(ev);
    }
}
