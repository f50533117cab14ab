/*
 * A ListView that pages like LoadMoreListview but also reports the first visible position to its
 * load listener on every scroll, and can drop the footer when one page holds all the data.
 * setPullLoadEnable(true) installs this view as its scroll listener and setPullLoadEnable(false)
 * removes it, while setNoMoreDateNeedLoadByOnePage removes the footer yet leaves the listener on.
 * The owner reports each load's outcome through the result methods, which clear isLoadingMoreData.
 * No separate scroll-state listener exists; the firstVisibleItem callback is the only scroll event
 * passed out.
 */
package com.alvavia.cointrade.customview.pullloadmoredata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.OwerToastShow;

public class StopViewLoadMoreListview extends ListView implements
        AbsListView.OnScrollListener {
    /**
     * The caller's own adapter, so getCount counts data rows only, not header or footer views.
     */
    private ListAdapter mAdapter;
    private boolean pullLoadEnable;//以此开关是否支持加载功能
    private Context context; // 上下文context
    private ListViewLoadMoreListener impl; // 加载更多接口
    private int lastItemIndex; // 当前ListView中最后一个Item的索引
    private TryAgainOnClick tryAgainOnClick;
    private final int NETWORK_ERROR_CODE = 12323233;
    public FootLoadMoreDataView footLoadMoreDataView;
    private boolean needLoadByPage;
    private boolean isLoadingMoreData = false;
    /**
     * Bound to the constructing thread's looper, so the delayed network-failure message updates
     * the footer on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == NETWORK_ERROR_CODE){
                showTryAgainView(null);
            }
            super.handleMessage(msg);
        }
    };

    public StopViewLoadMoreListview(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public StopViewLoadMoreListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public StopViewLoadMoreListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * 创建底部加载更多界面
     */
    private void initView() {
        footLoadMoreDataView = new FootLoadMoreDataView(context);
    }

    /**
     * 在ListView中设置Adapter时也为其设置Adapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        this.mAdapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * 设置ListView加载更多操作监听
     */
    public void setListViewLoadMoreListener(
            ListViewLoadMoreListener impl) {
        this.impl = impl;
        tryAgainOnClick = new TryAgainOnClick();
    }



    /**
     * Same-value calls return early. Disabling also clears the scroll listener, which halts
     * lastItemIndex updates and the firstVisibleItem callback until loading is enabled again.
     */
    public void setPullLoadEnable(boolean loadEnable) {
        if(loadEnable){
            if(pullLoadEnable){
                return;
            }else{
                pullLoadEnable = true;
            }
            setOnScrollListener(this);
            this.addFooterView(footLoadMoreDataView.getView());
            if(mAdapter==null||mAdapter.getCount()==0){
                footLoadMoreDataView.getView().setVisibility(GONE);//刚开始时隐藏footview加载
            }
            needLoadByPage = true;
        }else if(!loadEnable){
            if(pullLoadEnable){
                pullLoadEnable = false;
            }else{
                return;
            }
            setOnScrollListener(null);
            this.removeFooterView(footLoadMoreDataView.getView());
        }
    }

    //设置加载文字大小
    public void setPullLoadTextSize(int textSize) {
        if(footLoadMoreDataView!=null){
            footLoadMoreDataView.setTextSize(textSize);
        }
    }

    /**
     * 数据加载完毕
     */
    public void loadMoreDataComplete(){
        isLoadingMoreData = false;
        footLoadMoreDataView.initView();
        // The footer keeps its place after a load with rows and is hidden only when the adapter is
        // empty.
        if(mAdapter==null||mAdapter.getCount()==0){
            footLoadMoreDataView.getView().setVisibility(GONE);
        }
    }


    /**
     * 获取更多数据失败，需要之后重新尝试
     * @param hintText 加载失败提示
     */
    public void setShowLoadMoreFailHintAndTryAgainView(String hintText){
        isLoadingMoreData = false;
        // Loading stays enabled, so footer and listener stay in step with setPullLoadEnable. An idle
        // stop at the bottom still calls startLoadMoreData, unlike LoadMoreListview.
        showTryAgainView(hintText);
    }

    /**
     * 当没有更多数据可以加载
     * @param hintText 最终显示的提示
     */
    public void setNoMoreDateNeedLoad(String  hintText){
        isLoadingMoreData = false;
        // After setNoMoreDateNeedLoadByOnePage pullLoadEnable is false, so this skips the end text
        // but still clears needLoadByPage.
        if (pullLoadEnable) {
            footLoadMoreDataView.showNoMoreLoad(hintText);
        }
        needLoadByPage = false;
    }

    /**
     * 当没有更多数据可以加载
     */
    public void setNoMoreDateNeedLoadByOnePage(){
        // Idle stops still reach startLoadMoreData, which returns at once because needLoadByPage
        // is false. A later setPullLoadEnable(true) adds the footer back, since pullLoadEnable is
        // now false.
        isLoadingMoreData = false;
        pullLoadEnable = false;
        removeFooterView(footLoadMoreDataView.getView());
        needLoadByPage = false;
    }

    public void setRegainMoreDateNeedLoad(){
        isLoadingMoreData = false;
        // Shows loading text at once; the request waits for the next idle stop on the last row.
        showLoadingView();
        needLoadByPage = true;
    }

    /**
     * 读取更多数据
     */
    private void startLoadMoreData(){
        if(!needLoadByPage){
            return;
        }
        // With no data rows the footer is hidden and nothing is requested.
        if(mAdapter==null||mAdapter.getCount()==0){
            footLoadMoreDataView.getView().setVisibility(GONE);
            return;
        }else if(footLoadMoreDataView.getView().getVisibility()!= VISIBLE){
            footLoadMoreDataView.getView().setVisibility(VISIBLE);
        }
        showLoadingView();
        // With no network the footer shows loading for about 1000 ms, then the handler message
        // swaps in the retry text.
        if(!BasicUtil.getNetworkState()){
            //如果没有网络正常通知需要重新尝试加载
            OwerToastShow.show("网络异常，加载失败");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(NETWORK_ERROR_CODE);
                }
            }, 1000);
            return;
        }
        if(impl!=null){
            isLoadingMoreData = true;
            impl.onLoadMoreData();
        }

    }

    //显示正常正在加载界面
    private void showLoadingView(){
        footLoadMoreDataView.showMoreLoading();
    }
    //显示出错需要尝试加载界面
    private void showTryAgainView(String informationText){
        footLoadMoreDataView.showAndSetTryAgainView(tryAgainOnClick,informationText);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
            // No pullLoadEnable check here; this class installs the listener only in
            // setPullLoadEnable(true), so this also runs after setNoMoreDateNeedLoadByOnePage.
            switch (scrollState) {
                // 当滚动到最后一行且停止滚动时，执行加载
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // Example with one header and 15 rows: firstVisibleItem 5 and visibleItemCount
                    // 12 give 5 + 12 - 1 - 2 = 14, equal to getCount() - 1, so a load starts.
                    if (lastItemIndex == mAdapter.getCount() -1&&!isLoadingMoreData) {
                        startLoadMoreData();
                    }
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    if(mAdapter!=null&&mAdapter.getCount()>0&&footLoadMoreDataView.getView().getVisibility()==GONE){
                        footLoadMoreDataView.getView().setVisibility(VISIBLE);
                    }
                    break;
            }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 计算最后可见条目的索引
        lastItemIndex = firstVisibleItem + visibleItemCount - getHeaderViewsCount() - 2;
        // Called on every onScroll, even when the position is unchanged.
        if(impl!=null){
            impl.firstVisibleItem(firstVisibleItem);
        }
    }

    /**
     * 加载更多数据的回调接口
     */
    public interface ListViewLoadMoreListener {
        /**
         * firstVisibleItem receives the list position, which counts header views.
         */
        public void onLoadMoreData();
        void firstVisibleItem(int firstVisibleItem);
    }

    /*
    * 手动请求调用的数据的响应事件
    * **/
    private class TryAgainOnClick implements OnClickListener{
        @Override
        public void onClick(View v) {
            // A tap on the retry footer runs the same checks as a scroll trigger, including the
            // network check.
            startLoadMoreData();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping pending callbacks keeps the delayed network-failure message from touching the
        // footer after detachment.
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }


}
