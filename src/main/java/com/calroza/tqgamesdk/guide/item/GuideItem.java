/*
 * Base for the views placed around the guide hole. It holds the anchor, fit and dp offsets that
 * GuideOverlay reads to position the view, and each subclass supplies the view through getView.
 */
package com.calroza.tqgamesdk.guide.item;

import android.content.Context;
import android.view.View;

/**
 * 指导层上的一个物品（图片、手指、文字），摆在高亮区域旁边。
 * anchor：ANCHOR_LEFT/RIGHT/TOP/BOTTOM 摆在高亮区域的左/右/上/下，ANCHOR_OVER 盖在高亮区域上；
 * fit：FIT_START/FIT_END/FIT_CENTER 与高亮区域的起始边/结束边/中心对齐；
 * offsetX、offsetY 为偏移（dp）。
 */
public abstract class GuideItem {
    public static final int ANCHOR_LEFT = 1;
    public static final int ANCHOR_RIGHT = 2;
    public static final int ANCHOR_TOP = 3;
    public static final int ANCHOR_BOTTOM = 4;
    public static final int ANCHOR_OVER = 5;

    /**
     * GuideOverlay compares fit only with FIT_START and FIT_END, and any other value is centered.
     */
    public static final int FIT_START = 16;
    public static final int FIT_END = 32;
    public static final int FIT_CENTER = 48;

    public int anchor;
    public int fit;
    public int offsetX;
    public int offsetY;

    public GuideItem(int anchor, int fit, int offsetX, int offsetY) {
        this.anchor = anchor;
        this.fit = fit;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Called on each show(). The returned view is measured and added to the mask, so it must not
     * already have a parent.
     */
    public abstract View getView(Context context);
}
