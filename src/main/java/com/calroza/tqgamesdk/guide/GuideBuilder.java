/*
 * Collects the settings for a highlight guide into package-private fields that GuideOverlay reads
 * directly: target view, hole shape, padding and offset, button layout and placement, touch
 * behaviour, listener and a list of items. Each setter returns the builder for chaining. build()
 * creates an overlay from this builder and keeps it so dismiss() can close it. The overlay stores
 * the builder itself, so settings changed after build() are still read when it shows or draws.
 */
package com.calroza.tqgamesdk.guide;

import android.view.View;

import com.calroza.tqgamesdk.guide.item.GuideItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手指导的构建类：设置高亮的目标控件、外观和指导物品，build() 得到指导层。
 */
public class GuideBuilder {
    /**
     * Required: GuideOverlay.show returns without doing anything while this is null.
     */
    View targetView;
    int radius = 0;
    int layoutRes = 0;
    int offsetX = 0;
    int padding = 0;
    int gravity = 0;
    boolean circle = false;
    boolean dismissOnTouch = true;
    boolean showNext = true;
    boolean showSkip = true;
    /**
     * Items are added to the mask in list order, so later items are drawn on top of earlier ones.
     */
    List<GuideItem> items = new ArrayList<>();
    OnGuideListener onGuideListener;
    private GuideOverlay overlay;

    /**
     * GuideOverlay calls onShown after the mask is attached and onDismissed after it is removed.
     */
    public interface OnGuideListener {
        void onShown();

        void onDismissed();
    }

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /**
     * 高亮区域的圆角（像素）
     */
    public GuideBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * 指导层的布局，含“下一步”和“跳过”按钮
     */
    public GuideBuilder setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    /**
     * 高亮区域的水平偏移（像素）
     */
    public GuideBuilder setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    /**
     * 高亮区域比目标控件向外扩出的距离（像素）
     */
    public GuideBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * “下一步”“跳过”按钮的水平位置（Gravity 常量，0 为靠左）
     */
    public GuideBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * 高亮区域是否为圆形
     */
    public GuideBuilder setCircle(boolean circle) {
        this.circle = circle;
        return this;
    }

    /**
     * 点击高亮区域以外的地方时是否关闭指导
     */
    public GuideBuilder setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    public GuideBuilder setShowNext(boolean showNext) {
        this.showNext = showNext;
        return this;
    }

    public GuideBuilder setShowSkip(boolean showSkip) {
        this.showSkip = showSkip;
        return this;
    }

    public GuideBuilder setOnGuideListener(OnGuideListener listener) {
        this.onGuideListener = listener;
        return this;
    }

    public GuideBuilder addItem(GuideItem item) {
        items.add(item);
        return this;
    }

    public GuideOverlay build() {
        // Each call makes a new overlay and replaces the stored one, so dismiss() reaches only the
        // latest.
        overlay = new GuideOverlay(this);
        return overlay;
    }

    /**
     * 关闭已显示的指导层；没有显示时什么也不做
     */
    public void dismiss() {
        if (overlay != null) {
            overlay.dismiss();
        }
    }
}
