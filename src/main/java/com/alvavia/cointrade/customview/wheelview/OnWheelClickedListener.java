package com.alvavia.cointrade.customview.wheelview;

/**
 * Wheel 点击 监听
 */
public interface OnWheelClickedListener {

    /**
     *   被点击 item 的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
