/*
 * Lays one full-size status overlay (loading, data error, network error or no data) over the
 * layout's own children, or removes it to show them again. Each show method first calls
 * viewControlShow(false). That removes the previous overlay by its recorded index and makes every
 * remaining child INVISIBLE. The method then appends the chosen overlay as the last child and
 * stores its index in addViewIndex. showNormalView removes the overlay and makes the children
 * VISIBLE. Overlays are inflated lazily, on first show or by a set method, then cached, so images,
 * texts and click listeners set beforehand carry over to every later show.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavia.cointrade.R;

/**
 * 根据不同请求情况加载布局
 */
public class EasyLayerFrameLayout extends FrameLayout {
    /**
     * Read by init to build mInflater and cleared on detach.
     */
    private Context context;
    /**
     * 当前布局添加新view所处的位置
     */
    private int addViewIndex = -1;

    /**
     * Loaded once together with the loading view and attached again on each later show.
     */
    private Animation loadingAnim;
    /**
     * Each stays null until its first show or set call, then is reused so its customizations
     * persist.
     */
    private View getDataErrorView, loadingView, netWorkErrorView, noDataBaseView;
    private ImageView iv_loadAction;
    private LayoutInflater mInflater;


    public EasyLayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EasyLayerFrameLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EasyLayerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    private void init() {
        mInflater = LayoutInflater.from(context);
        // During construction there are no children yet and addViewIndex is -1, so this call
        // changes nothing; children inflated from XML are added afterwards and start out visible.
        showNormalView();
    }

    /**
     * 展示加载中的view
     */
    public void showLoadingView() {
        viewControlShow(false);

        // addView appends, so the child count taken after the old overlay is removed is the index
        // the new one gets. For example, with one content child every overlay lands at index 1 and
        // replaces the one before it.
        addViewIndex = getChildCount();
        if (loadingView == null) {
            // Inflated with a null root, so the layout's root size attributes are ignored and
            // addView below supplies MATCH_PARENT on both axes.
            loadingView = mInflater.inflate(R.layout.attach_public_loading, null);
            iv_loadAction= (ImageView) loadingView.findViewById(R.id.iv_loadAction);
            loadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotat_pullrefresh);
            // A linear interpolator keeps the rotation at a constant speed instead of the default
            // ease in and out.
            LinearInterpolator linear = new LinearInterpolator();
            loadingAnim.setInterpolator(linear);
            iv_loadAction.setAnimation(loadingAnim);
        }else{
            // For the cached view, the same animation is cleared and attached again before the
            // view is re-added.
            iv_loadAction.clearAnimation();
            iv_loadAction.setAnimation(loadingAnim);
        }
        addView(loadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

     }

    /**
     * 展示请求数据失败的view
     */
    public void showGetDataErrorView() {
        viewControlShow(false);
        addViewIndex = getChildCount();
        if (getDataErrorView == null) {
            getDataErrorView = mInflater.inflate(R.layout.attach_public_getdataerror, null);

        }

        addView(getDataErrorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 展示网络异常的view
     */
    public void showNetWorkErrorView() {
        viewControlShow(false);

        addViewIndex = getChildCount();
        if (netWorkErrorView == null) {
            netWorkErrorView = mInflater.inflate(R.layout.attach_public_networkerror, null);
        }

        addView(netWorkErrorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 展示刷新无数据的view
     */
    public void showNoDataView() {
        viewControlShow(false);
        addViewIndex = getChildCount();
        if (noDataBaseView == null) {
            noDataBaseView = mInflater.inflate(R.layout.attach_public_nodatabase, null);

        }
        addView(noDataBaseView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 展示正常的view
     */
    public void showNormalView() {
        viewControlShow(true);
    }

    /**
     * 设置刷新数据失败响应事件
     */
    public void setGetDataErrorView(OnClickListener onClickListener) {
        // Inflates early if needed so the listener can be set before the first
        // showGetDataErrorView, which reuses this instance.
        if (getDataErrorView == null) {
            getDataErrorView = mInflater.inflate(R.layout.attach_public_getdataerror, null);
        }
        if (onClickListener != null) {

            ((Button) getDataErrorView.findViewById(R.id.btn_noDataRefresh)).setOnClickListener(onClickListener);

        }
    }

    /**
     * 设置刷新数据失败效果
     */
    public void setGetDataErrorView(int imgResId, String text, OnClickListener onClickListener) {
        if (getDataErrorView == null) {
            getDataErrorView = mInflater.inflate(R.layout.attach_public_getdataerror, null);
        }
        // A resource id of 0 or less, or a null text, leaves that part of the layout unchanged.
        if (imgResId > 0) {

            ((ImageView) getDataErrorView.findViewById(R.id.iv_getDataError)).setImageResource(imgResId);
        }
        if (text != null) {

            ((TextView) getDataErrorView.findViewById(R.id.tv_getDataError)).setText(text);
        }
        if (onClickListener != null) {
            ((Button) getDataErrorView.findViewById(R.id.btn_noDataRefresh)).setOnClickListener(onClickListener);

        }
    }

    /**
     * 设置网络异常响应方法
     */
    public void setNetWorkErrorView(OnClickListener onClickListener) {
        if (netWorkErrorView == null) {
            netWorkErrorView = mInflater.inflate(R.layout.attach_public_networkerror, null);
        }
        if (onClickListener != null) {

            ((Button) netWorkErrorView.findViewById(R.id.btn_netWorkErrorRefresh)).setOnClickListener(onClickListener);
        }
    }

    /**
     * 当第一次加载无数据的时候
     */
    public void setNoDataShowView(View noDataView) {
        // null swaps in a freshly inflated default and drops any earlier customization; otherwise
        // the caller's view becomes the overlay.
        if (noDataView == null) {
            noDataBaseView = mInflater.inflate(R.layout.attach_public_nodatabase, null);
        } else {
            noDataBaseView = noDataView;
        }
    }

    /**
     * 当第一次加载无数据的时候
     */
    public void setNoDataShowView(int imgResId, String text) {
        if (noDataBaseView == null) {
            noDataBaseView = mInflater.inflate(R.layout.attach_public_nodatabase, null);
        }
        if (imgResId > 0) {
            ((ImageView) noDataBaseView.findViewById(R.id.iv_noDataBase)).setImageResource(imgResId);
        }
        if (text != null) {
            ((TextView) noDataBaseView.findViewById(R.id.tv_noDataHint)).setText(text);
        }

    }

    /**
     * 显示隐藏方法控制
     */
    private synchronized void viewControlShow(boolean opens) {
        // The overlay is taken out before the loop, so the loop only touches the other children.
        if (addViewIndex != -1) {
            removeViewAt(addViewIndex);
            addViewIndex = -1;
        }
        if (opens) {
            for (int index = 0; index < getChildCount(); index++) {
                getChildAt(index).setVisibility(VISIBLE);
            }

        } else {
            for (int index = 0; index < getChildCount(); index++) {
                // INVISIBLE keeps each child's space in the layout while the overlay covers it;
                // the overlay is added afterwards and stays visible.
                getChildAt(index).setVisibility(INVISIBLE);
            }

        }
    }

    /**
     * The cached loading view is dropped here. A later showLoading call inflates a fresh one
     * through mInflater; the other cached views keep their listeners and texts.
     */
    @Override
    protected void onDetachedFromWindow() {

        // loadingAnim is only set together with loadingView, so this check also guards the
        // loadingView call.
        if(loadingAnim!=null){
            loadingView.clearAnimation();
            loadingAnim.cancel();
            loadingAnim=null;
        }

        // After construction only init reads this field; the show methods use mInflater and
        // getContext().
        context=null;
        loadingView=null;
        super.onDetachedFromWindow();
    }
}
