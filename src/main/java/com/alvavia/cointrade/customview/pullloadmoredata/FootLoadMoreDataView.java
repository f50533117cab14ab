/*
 * Inflates one footer row holding a progress bar and a text line, and switches it between four
 * states: idle prompt, loading, no more data and retry. The paging list and scroll views below
 * each create one, attach getView() and call these state methods as a load starts, ends or fails.
 * Only the retry state installs a click listener; every other state clears it, so tapping the
 * footer does nothing unless a failure was shown last.
 */
package com.alvavia.cointrade.customview.pullloadmoredata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavia.cointrade.R;

public class FootLoadMoreDataView {
    private Context context;
    private View footLoadingView;
    private TextView tv_refreshmore;
    private ProgressBar pr_refreshpree;
    private LinearLayout layout_body;
    // 正在加载更多数据
    private String loadMoreHint = "正在加载中....";

    // 已经加载完所有数据
    private String noMoreData = "---到底了---";
    // 获取更多数据
    private String dragViewHint = "加载更多";
    // 网络状态异常，点击重试
    private String moretryagain = "网络异常,点击重试!";

    public FootLoadMoreDataView(Context context) {
        super();
        this.context = context;
        // Inflating with a null root skips the layout root's own layout params; the list or layout
        // that later adds the view supplies its own.
        footLoadingView = LayoutInflater.from(context).inflate(
                R.layout.listview_refreshmorefoot, null);
        pr_refreshpree = (ProgressBar) footLoadingView.findViewById(R.id.pr_refreshpree);
        tv_refreshmore = (TextView) footLoadingView.findViewById(R.id.tv_refreshmore);
        layout_body = (LinearLayout) footLoadingView.findViewById(R.id.layout_body);
        initView();
    }

    public void setTextSize(int textSize) {
        tv_refreshmore.setTextSize(textSize);
        // Vertical padding is half the text size, e.g. 14 gives 7 px above and below; setTextSize
        // reads its value as sp while setPadding takes pixels.
        layout_body.setPadding(0, textSize / 2, 0, textSize / 2);
    }


    public void initView() {
        pr_refreshpree.setVisibility(View.VISIBLE);
        tv_refreshmore.setText(dragViewHint);
        footLoadingView.setOnClickListener(null);
    }

    public View getView() {
        return footLoadingView;
    }

    public void showMoreLoading() {
        pr_refreshpree.setVisibility(View.VISIBLE);
        tv_refreshmore.setText(loadMoreHint);
        footLoadingView.setOnClickListener(null);
    }


    // 没有更多数据可以加载
    public void showNoMoreLoad(String hint) {
        pr_refreshpree.setVisibility(View.GONE);
        // Null falls back to the end text, but an empty string is shown as given, unlike the retry
        // state, which treats empty as missing too.
        if(hint == null){
            tv_refreshmore.setText(noMoreData);
        }else{
            tv_refreshmore.setText(hint);
        }
        footLoadingView.setOnClickListener(null);
    }

    public void showAndSetTryAgainView(View.OnClickListener tryAgainClick, String hint) {
        pr_refreshpree.setVisibility(View.GONE);
        if(hint != null && hint.length() > 0){
            tv_refreshmore.setText(hint);
        }else {
            tv_refreshmore.setText(moretryagain);
        }
        footLoadingView.setOnClickListener(tryAgainClick);
    }


}
