/*
 * Each getView call builds a fresh ImageView showing the drawable resource given to the
 * constructor; placement comes from the base class fields.
 */
package com.calroza.tqgamesdk.guide.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 指导图片
 */
public class GuideImageItem extends GuideItem {
    private int imageRes;

    public GuideImageItem(int imageRes, int anchor, int fit, int offsetX, int offsetY) {
        super(anchor, fit, offsetX, offsetY);
        this.imageRes = imageRes;
    }

    @Override
    public View getView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageRes);
        return imageView;
    }
}
