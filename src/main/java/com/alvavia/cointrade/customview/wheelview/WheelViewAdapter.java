package com.alvavia.cointrade.customview.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel. convertView may be a reused view, so implementations should fill
 * it in rather than assume it is new.
 */
public interface WheelViewAdapter {
    /**
     * adapter 中的 item数量
     */
    int getItemsCount();

    /**
     * 获取 index 位置的 item（可重用 convertView）
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空 item
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据集的 Observer
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 解除 Observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
