/*
 * Makes a GridView report the height of all its rows, so it can sit inside a ScrollView without
 * scrolling on its own or showing only one row.
 */
package com.lorrovia.connotationtalk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 重写onMeasure，使高度按全部子项展开，可嵌套在ScrollView中显示
 */
public class ScorllViewGridView extends GridView {
    public ScorllViewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScorllViewGridView(Context context) {
        super(context);
    }

    public ScorllViewGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
        // bits hold the mode; AT_MOST makes the grid measure every row.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
