/*
 * Pull-to-refresh header for the cube ptr library: it inflates a label and an image into itself,
 * then reacts to the library's UI callbacks. onUIRefreshPrepare and onUIReset show the pull
 * prompt. onUIRefreshBegin switches the label and starts the image animation. onUIRefreshComplete
 * shows the success text and stops the animation. Pull distance is ignored, so the label never
 * reflects how far the user has pulled.
 */
package com.alvavia.cointrade.customview.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavia.cointrade.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.PtrUIHandler;

public class DefaultPullHeader extends FrameLayout implements PtrUIHandler {
    private TextView tv_pullrefresh;
    private ImageView iv_pullrefresh;
    /**
     * Loaded once in initViews and reused for every refresh; its interpolator is also set there.
     */
    private Animation operatingAnim;//动画


    public DefaultPullHeader(Context context) {
        super(context);
        initViews(context);
    }

    public DefaultPullHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DefaultPullHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as root attaches the layout to the header, so pullView is the header itself
        // and the lookups below search its new children.
        View pullView = LayoutInflater.from(getContext()).inflate(R.layout.header_pullrefresh_revolve, this);
        tv_pullrefresh = (TextView) pullView.findViewById(R.id.tv_pullrefresh);
        iv_pullrefresh = (ImageView) pullView.findViewById(R.id.iv_pullrefresh);
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotat_pullrefresh);
        // A linear interpolator makes the animation advance at a constant rate.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }


    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        tv_pullrefresh.setText("正在刷新");
        if (operatingAnim != null) {
            iv_pullrefresh.startAnimation(operatingAnim);
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        tv_pullrefresh.setText("刷新成功");
        // Clearing stops the animation, and the same Animation object is started again at the next
        // refresh begin.
        iv_pullrefresh.clearAnimation();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        tv_pullrefresh.setText("下拉刷新");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        tv_pullrefresh.setText("下拉刷新");
    }

    /**
     * Left empty, so the label does not follow pull distance or the release threshold.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
    }
}
