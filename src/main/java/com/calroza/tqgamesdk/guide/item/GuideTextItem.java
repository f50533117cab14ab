/*
 * Guide item that shows its text in a new white, 16sp TextView.
 */
package com.calroza.tqgamesdk.guide.item;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * 指导文字
 */
public class GuideTextItem extends GuideItem {
    /**
     * getView builds the TextView from this stored context rather than from its argument.
     */
    private Context context;
    private String text;

    public GuideTextItem(Context context, String text, int anchor, int fit, int offsetX, int offsetY) {
        super(anchor, fit, offsetX, offsetY);
        this.context = context;
        this.text = text;
    }

    @Override
    public View getView(Context context) {
        TextView textView = new TextView(this.context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // SP units follow the user's font size setting as well as screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return textView;
    }
}
