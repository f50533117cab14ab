/*
 * Guide item that shows a drawable resource in an ImageView that pulses around its own center
 * without end, shrinking to 80% and back with 600 ms per direction.
 */
package com.calroza.tqgamesdk.guide.item;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 指导手指：一直做点按的缩放动画
 */
public class GuideHandItem extends GuideItem {
    private int handRes;

    public GuideHandItem(int handRes, int anchor, int fit, int offsetX, int offsetY) {
        super(anchor, fit, offsetX, offsetY);
        this.handRes = handRes;
    }

    @Override
    public View getView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(handRes);
        // Pivots at half of the view's own width and height keep its center fixed while it scales.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(600);
        animation.setRepeatCount(Animation.INFINITE);
        // REVERSE plays every other repeat backwards, so the hand grows back smoothly instead of
        // jumping to full size.
        animation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(animation);
        return imageView;
    }
}
