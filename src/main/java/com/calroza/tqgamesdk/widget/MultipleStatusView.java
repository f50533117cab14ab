/*
 * A FrameLayout that switches between its XML children and three status views. onFinishInflate
 * records the children declared in the layout as content. The loading, empty and error views are
 * inflated and added on first use, then kept. Every show call goes through showOnly, which hides
 * all content while a status is shown and shows content only when none is.
 */
package com.calroza.tqgamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calroza.tqgamesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多状态布局：内容（布局里写的子控件）、加载中、空数据、出错，同一时间只显示其中一种
 */
public class MultipleStatusView extends FrameLayout {
    private View loadingView;
    private View emptyView;
    private View errorView;
    private List<View> contentViews = new ArrayList<>();
    private View.OnClickListener onRetryClickListener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once after XML inflation, before any status view exists, so status views are never
        // counted as content. Children added in code later are not tracked.
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        this.onRetryClickListener = listener;
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = inflateStatusView(R.layout.tq_layout_status_loading);
        }
        showOnly(loadingView);
    }

    public void showEmpty() {
        if (emptyView == null) {
            emptyView = inflateStatusView(R.layout.tq_layout_status_empty);
        }
        showOnly(emptyView);
    }

    public void showError() {
        if (errorView == null) {
            errorView = inflateStatusView(R.layout.tq_layout_status_error);
            // The inner listener reads the field at click time, so setOnRetryClickListener works
            // before or after the error view first appears. With no listener set, a click does
            // nothing.
            errorView.findViewById(R.id.tq_btn_status_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRetryClickListener != null) {
                        onRetryClickListener.onClick(v);
                    }
                }
            });
        }
        showOnly(errorView);
    }

    /**
     * Null matches no status view, so all status views are hidden and every content child is
     * shown.
     */
    public void showContent() {
        showOnly(null);
    }

    private View inflateStatusView(int layoutId) {
        // Inflating with attachToRoot false and then calling addView keeps this layout's params
        // and places the status view above the content.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(view);
        return view;
    }

    /**
     * status 为 null 时显示内容
     */
    private void showOnly(View status) {
        for (View view : contentViews) {
            // For example, showLoading hides every content child and any empty or error view, then
            // makes loading visible.
            view.setVisibility(status == null ? View.VISIBLE : View.GONE);
        }
        // Status views not yet inflated are null and are skipped.
        View[] statusViews = {loadingView, emptyView, errorView};
        for (View view : statusViews) {
            if (view != null) {
                view.setVisibility(view == status ? View.VISIBLE : View.GONE);
            }
        }
    }
}
