/*
 * Extends ScrollView so that reaching the exact bottom of its content asks a listener for more
 * data, using the same footer states as the list variants. The footer is not added by itself:
 * setPullLoadEnable(true, layout) appends it to the given LinearLayout, while the bottom test
 * measures the scroll view's first child. The scroll position is checked in onScrollChanged rather
 * than through a scroll listener, and isLoadingMoreData is the only flag that check reads.
 * Completion always hides the footer, and startLoadMoreData shows it again on the next bottom hit.
 */
package com.alvavia.cointrade.customview.pullloadmoredata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.OwerToastShow;

public class LoadMoreScrollView extends ScrollView {

    private boolean pullLoadEnable;//以此开关是否支持加载功能
    private Context context; // 上下文context
    private ScollViewLoadMoreListener impl; // 加载更多接口
    private TryAgainOnClick tryAgainOnClick;
    /**
     * Handler message code; any other message falls through to default handling only.
     */
    private final int NETWORK_ERROR_CODE = 12323233;
    public FootLoadMoreDataView footLoadMoreDataView;
    private boolean needLoadByPage;
    private boolean isLoadingMoreData = false;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == NETWORK_ERROR_CODE){
                showTryAgainView(null);
            }
            super.handleMessage(msg);
        }
    };
    private LinearLayout child_layout;

    public LoadMoreScrollView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs, int defStyle) {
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
     * 设置加载更多操作监听
     */
    public void setListViewLoadMoreListener(
            ScollViewLoadMoreListener impl) {
        this.impl = impl;
        tryAgainOnClick = new TryAgainOnClick();
    }



    /**
     * The footer is added only when it has no parent, so a later call with another layout leaves
     * it where it is. Disabling hides the footer instead of removing it and clears needLoadByPage;
     * same-value calls are not skipped.
     */
    public void setPullLoadEnable(boolean loadEnable,LinearLayout linearLayout) {
            this.child_layout = linearLayout;
        if(loadEnable){
                pullLoadEnable = true;
                if(footLoadMoreDataView.getView().getParent()==null){
                    linearLayout.addView(footLoadMoreDataView.getView());
                }
                footLoadMoreDataView.getView().setVisibility(VISIBLE);
                needLoadByPage = true;
        }else if(!loadEnable){
                pullLoadEnable = false;
                footLoadMoreDataView.getView().setVisibility(GONE);
                needLoadByPage = false;
        }
    }

    /**
     * 数据加载完毕
     */
    public void loadMoreDataComplete(){
        isLoadingMoreData = false;
        footLoadMoreDataView.initView();
        // Hidden after every completed load, unlike the list variants, which hide it only when the
        // adapter is empty.
        footLoadMoreDataView.getView().setVisibility(GONE);
    }

    /**
     * 获取更多数据失败，需要之后重新尝试
     * @param hintText 加载失败提示
     */
    public void setShowLoadMoreFailHintAndTryAgainView(String hintText){
        isLoadingMoreData = false;
        // Bottom hits still start loads after this, since onScrollChanged reads only
        // isLoadingMoreData; the cleared pullLoadEnable makes a later setNoMoreDateNeedLoad skip
        // its end text until setPullLoadEnable(true) runs.
        pullLoadEnable = false;
        showTryAgainView(hintText);
    }

    /**
     * 当没有更多数据可以加载
     */
    public void setNoMoreDateNeedLoad(String hintText){
        isLoadingMoreData = false;
        // The end text appears only while loading is enabled, but needLoadByPage is cleared either
        // way.
        if (pullLoadEnable) {
            footLoadMoreDataView.showNoMoreLoad(hintText);
        }
        needLoadByPage = false;
    }

    public void setRegainMoreDateNeedLoad(){
        isLoadingMoreData = false;
        showLoadingView();
        needLoadByPage = true;
    }

    /**
     * 读取更多数据
     */
    private void startLoadMoreData(){
        // No adapter check here; needLoadByPage is the only gate before the footer is made visible
        // again.
        if(!needLoadByPage){
            return;
        }else if(footLoadMoreDataView.getView().getVisibility()!=VISIBLE){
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
        // Without a listener the flag stays false, so each further scroll change at the bottom
        // re-enters here.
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

    /**
     * Bottom test example: child 2000 px tall and view 800 px means t must be exactly 1200. Every
     * scroll change landing there calls startLoadMoreData unless a load is already running.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 滚动到底部时加载更多
        if(t+getHeight()==getChildAt(0).getMeasuredHeight() && !isLoadingMoreData){
            startLoadMoreData();
        }
    }

    /**
     * 加载更多数据的回调接口
     */
    public interface ScollViewLoadMoreListener {
        public void onLoadMoreData();
    }

    /*
    * 手动请求调用的数据的响应事件
    * **/
    private class TryAgainOnClick implements OnClickListener{
        @Override
        public void onClick(View v) {
            // A tap on the retry footer runs the same checks as a bottom hit, including the
            // network check.
            startLoadMoreData();
        }
    }

}
