/*
 * A PtrFrameLayout preset with a DefaultPullHeader that serves as both its header view and a UI
 * handler, so the header text and animation follow the refresh state. Callers pass a
 * PullRefreshListener and a scrollable view to setPullRefreshListenerAndView. A pull is allowed
 * only when that view can be pulled down, and starting a refresh calls the listener. Once loading
 * ends, pullRefreshComplete finishes the refresh.
 */
package com.alvavia.cointrade.customview.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class DefaultPullRefreshLayout extends PtrFrameLayout {
    private DefaultPullHeader mPtrClassicHeader;

    public DefaultPullRefreshLayout(Context context) {
        super(context);
        initViews();
    }

    public DefaultPullRefreshLayout(Context context,
                                    AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DefaultPullRefreshLayout(Context context,
                                    AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mPtrClassicHeader = new DefaultPullHeader(getContext());
        setHeaderView(mPtrClassicHeader);
        // Without this registration the header would be shown but would not receive its
        // onUIRefresh callbacks.
        addPtrUIHandler(mPtrClassicHeader);
    }

    public void setPullRefreshListenerAndView(final PullRefreshListener impl, final View pullRefreshView) {
        if (impl == null) {
            // A null listener returns early, leaving any earlier PtrHandler in place.
            return;
        }
        this.impl = impl;
        setPtrHandler(new PtrHandler() {
            /**
             * Whether a pull-down refresh may start: checked against the given pullRefreshView.
             */
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The content argument is ignored and the scroll state of pullRefreshView decides
                // instead, so the gating view can be a nested view rather than the frame's direct
                // content.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pullRefreshView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (impl != null) {
                    impl.onPullRefreshData();
                }
            }
        });
    }

    /**
     * 手动刷新
     */
    public void initLoadShowRefresh() {
        // autoRefresh runs the same begin path as a manual pull, so the listener's
        // onPullRefreshData is called.
        super.autoRefresh();
    }

    public void pullRefreshComplete() {
        super.refreshComplete();
    }

    public void disableWhenHorizontalMoveing(boolean disable) {
        super.disableWhenHorizontalMove(disable);
    }

    public DefaultPullHeader getHeader() {
        return mPtrClassicHeader;
    }

    public interface PullRefreshListener {
        public void onPullRefreshData();
    }

    private PullRefreshListener impl;
}
