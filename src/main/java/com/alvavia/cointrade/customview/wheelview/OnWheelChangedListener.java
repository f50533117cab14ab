package com.alvavia.cointrade.customview.wheelview;

/**
 * 改变轮子的时候
 */
public interface OnWheelChangedListener {

    /**
     *  newValue 变更后的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
