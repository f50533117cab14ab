/*
 * Extends ListView so that a scroll stopping on the last data row asks a registered listener for
 * the next page, while a shared footer shows loading, end-of-data and retry states. The owner
 * reports each load's outcome through loadMoreDataComplete, setNoMoreDateNeedLoad or
 * setShowLoadMoreFailHintAndTryAgainView. Two flags gate loading: needLoadByPage turns paging off
 * once data runs out, and isLoadingMoreData blocks a second request while one is out. If loading
 * is enabled before the adapter is set or while it is empty, the footer starts hidden and
 * reappears on a touch scroll once rows exist. Scroll events are also passed to an optional scroll
 * listener.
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

public class LoadMoreListview extends ListView implements
        AbsListView.OnScrollListener {

    private ListAdapter mAdapter;
    private boolean pullLoadEnable;//以此开关是否支持加载功能
    private Context context; // 上下文context
    private ListViewLoadMoreListener impl; // 加载更多接口
    private int lastItemIndex; // 当前ListView中最后一个Item的索引
    /**
     * Stays null until setListViewLoadMoreListener runs, so a retry footer shown before then gets
     * no click handler.
     */
    private TryAgainOnClick tryAgainOnClick;
    private final int NETWORK_ERROR_CODE = 12323233;
    public FootLoadMoreDataView footLoadMoreDataView;
    private boolean needLoadByPage;
    /**
     * Set just before the listener is called and cleared by the result methods; while true, idle
     * stops on the last row start nothing.
     */
    private boolean isLoadingMoreData = false;
    /**
     * Bound to the looper of the thread that builds the view, so the delayed network-failure
     * message switches the footer to retry on that thread.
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
    private ListScrollStateChangedListener scrollStateChangedListener;//注册滚动监听

    public LoadMoreListview(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoadMoreListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public LoadMoreListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public void setListScrollStateChangedListener(ListScrollStateChangedListener scrollStateChangedListener) {
        this.scrollStateChangedListener = scrollStateChangedListener;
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
        // This is the caller's own adapter, so its getCount counts data rows only, never header or
        // footer views.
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
     * Same-value calls return early, so the footer is never added twice or removed when absent.
     * Enabling makes this view its own scroll listener, replacing any other; disabling removes the
     * footer but keeps the listener, and loading then stops because onScrollStateChanged checks
     * pullLoadEnable.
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
        // The footer returns to its idle prompt and is hidden again only when the adapter is
        // empty, so a list with rows keeps it on screen.
        isLoadingMoreData = false;
        footLoadMoreDataView.initView();
        if(mAdapter==null||mAdapter.getCount()==0){
            footLoadMoreDataView.getView().setVisibility(GONE);
        }
    }


    /**
     * 获取更多数据失败，需要之后重新尝试
     * @param hintText 加载失败提示
     */
    public void setShowLoadMoreFailHintAndTryAgainView(String hintText){
        // Marking a load in flight stops scroll-triggered loads, so the next load comes from
        // tapping the retry footer.
        isLoadingMoreData = true;
        showTryAgainView(hintText);
    }

    /**
     * 当没有更多数据可以加载
     */
    public void setNoMoreDateNeedLoad(String hintText){
        // The end text appears only while loading is enabled, but needLoadByPage is cleared either
        // way, so later idle stops and taps return at the first check in startLoadMoreData.
        isLoadingMoreData = false;
        if (pullLoadEnable) {
            footLoadMoreDataView.showNoMoreLoad(hintText);
        }
        needLoadByPage = false;
    }

    public void setRegainMoreDateNeedLoad(){
        isLoadingMoreData = false;
        // The footer shows loading text at once, yet no request is made until the next idle stop
        // on the last row.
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
        if(mAdapter==null||mAdapter.getCount()==0){
            footLoadMoreDataView.getView().setVisibility(GONE);
            return;
        }else if(footLoadMoreDataView.getView().getVisibility()!=VISIBLE){
            footLoadMoreDataView.getView().setVisibility(VISIBLE);
        }
        showLoadingView();
        // With no network the footer shows loading for about 1000 ms, then the handler message
        // swaps in the retry text; isLoadingMoreData stays false, so another idle stop retries
        // immediately.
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
        // Without a listener the loading text stays and the flag is not set, so every idle stop at
        // the bottom comes back here.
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
        if(pullLoadEnable){
            switch (scrollState) {
                // 当滚动到最后一行且停止滚动时，执行加载
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // Example with no headers and 20 rows: firstVisibleItem 12 and
                    // visibleItemCount 9 (eight rows plus footer) give 12 + 9 - 0 - 2 = 19, which
                    // equals getCount() - 1, so a load starts.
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
        // Forwarded whether or not loading is enabled, while lastItemIndex is refreshed only when
        // it is.
        if(scrollStateChangedListener!=null){
            scrollStateChangedListener.onScrollStateChanged(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 计算最后可见条目的索引
        if(pullLoadEnable){
            lastItemIndex = firstVisibleItem + visibleItemCount - getHeaderViewsCount() - 2;
        }
        if(scrollStateChangedListener!=null){
            scrollStateChangedListener.onScroll(view,firstVisibleItem,visibleItemCount
                    ,totalItemCount);
        }
    }

    /**
     * 加载更多数据的回调接口
     */
    public interface ListViewLoadMoreListener {
        /**
         * The owner must answer with one of the result methods, otherwise isLoadingMoreData stays
         * true and no further scroll-triggered load starts.
         */
        public void onLoadMoreData();
    }

    /*
    * 手动请求调用的数据的响应事件
    * **/
    private class TryAgainOnClick implements OnClickListener{
        @Override
        public void onClick(View v) {
            startLoadMoreData();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mHandler!=null){
            // Dropping pending callbacks keeps the delayed network-failure message from touching
            // the footer after the view leaves the window.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Lets the owner see the scroll events this view consumes, since setPullLoadEnable(true) takes
     * the single OnScrollListener slot.
     */
    public interface ListScrollStateChangedListener{

        void onScrollStateChanged(int state);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                      int totalItemCount);

    }
}
