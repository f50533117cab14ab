package com.alvavia.cointrade.adapter;

/**
 * 页面适配器的监听器。
 */

public interface AdapterItemOnClickListener {
    /**
     * 条目点击的回调。
     * @param type 执行的类型。
     *              0---默认；
     *              22---广告点击事件；
     * @param param 位置
     */
    void onAdapterItemOnClick(int type,int param);
}
