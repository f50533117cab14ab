/*
 * Overlays one status view (loading, data error, network error or no data) on top of a
 * FrameLayout's own children, and removes it again to show the content. Each show method first
 * calls setChildrenVisible(false), which detaches any overlay already attached and hides every
 * remaining child. It then records the index the new overlay will take, inflates that overlay once
 * and caches it, and appends it at full size. showContent detaches the overlay and shows the
 * children again. The set methods let callers prepare the cached error and empty views ahead of
 * time, so a refresh listener stays in place for every later show.
 */
package com.lorrovia.connotationtalk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrovia.connotationtalk.R;

public class EasyLayerFrameLayout extends FrameLayout {
	/**
	 * Position of the attached overlay among the children, or -1 when none is attached; because
	 * the overlay is appended last, it equals the child count taken just before addView, e.g. 2
	 * content children give index 2.
	 */
	private int attachedViewIndex = -1;

	private View noDataView, loadingView,getDataErrorView,networkErrorView;

	private Context context;
	private LayoutInflater inflater;
	private ImageView loadingIcon;

	private Animation loadingAnimation;

	public EasyLayerFrameLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public EasyLayerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public EasyLayerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	private void init() {
		inflater = LayoutInflater.from(context);
		// Children declared in XML are added only after the constructor runs, and
		// attachedViewIndex is still -1, so this removes nothing.
		showContent();
	}

	/**
	 * 显示正在加载视图
	 * */
	public void showLoading() {
		setChildrenVisible(false);
		attachedViewIndex = getChildCount();

		if (loadingView == null) {
			// Inflated without a parent, so the layout root's own params are dropped; addView
			// below supplies MATCH_PARENT for both sides.
			loadingView = inflater.inflate(R.layout.attach_public_loading, null);
			loadingIcon = (ImageView)loadingView.findViewById(R.id.iv_loadAction);
			// A linear interpolator keeps the rotation at an even speed instead of easing in and
			// out on each turn.
			loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotat_pullrefresh);
			LinearInterpolator lin = new LinearInterpolator();
			loadingAnimation.setInterpolator(lin);
			loadingIcon.setAnimation(loadingAnimation);
		} else {
			// Clearing and setting the same animation again restarts it when the cached view is
			// re-added.
			loadingIcon.clearAnimation();
			loadingIcon.setAnimation(loadingAnimation);
		}
		addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 显示取数据错误视图
	 * */
	public void showGetDataError() {
		setChildrenVisible(false);
		attachedViewIndex = getChildCount();
		if (getDataErrorView == null) {
			getDataErrorView = inflater.inflate(R.layout.attach_public_getdataerror, null);
		}

		addView(getDataErrorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 显示网络错误视图
	 * */
	public void showNetworkError() {
		setChildrenVisible(false);
		attachedViewIndex = getChildCount();
		if (networkErrorView == null) {
			networkErrorView = inflater.inflate(R.layout.attach_public_networkerror, null);
		}

		addView(networkErrorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	

	/**
	 * 显示空视图
	 * */
	public void showNoData() {
		setChildrenVisible(false);
		attachedViewIndex = getChildCount();
		if (noDataView == null) {
			noDataView = inflater.inflate(R.layout.attach_public_nodatabase, null);
		}

		addView(noDataView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 显示内容视图
	 * */
	public void showContent() {
		setChildrenVisible(true);
	}

	/**
	 * 获取后台错误布局视图
	 * */
	public void setGetDataErrorView(final OnClickListener onClick) {
		// Inflating here, and not only in showGetDataError, lets the listener be attached before
		// the view is first shown; a null listener leaves the button as it was.
		if (getDataErrorView == null) {
			getDataErrorView = inflater.inflate(R.layout.attach_public_getdataerror, null);
		}
		if (onClick != null) {
			Button btn_noDataRefresh = (Button)getDataErrorView.findViewById(R.id.btn_noDataRefresh);
			btn_noDataRefresh.setOnClickListener(onClick);
		}
	}

	
	/**
	 * 网络错误布局视图
	 * */
	public void setNetWorkErrorView(final OnClickListener onClick) {
		if (networkErrorView == null) {
			networkErrorView = inflater.inflate(R.layout.attach_public_networkerror, null);
		}

		if (onClick != null) {
			Button btn_netWorkErrorRefresh  =(Button)networkErrorView.findViewById(R.id.btn_netWorkErrorRefresh);
			btn_netWorkErrorRefresh.setOnClickListener(onClick);
		}
	}
	
	/**
	 * 空布局视图
	 * */
	public void setNoDataShowView(View noDataShowView) {
		// A null argument restores the default layout; either view is attached only by the next
		// showNoData call.
		if (noDataShowView == null) {
			this.noDataView = inflater.inflate(R.layout.attach_public_nodatabase, null);
		} else {
			this.noDataView = noDataShowView;
		}
	}

	private synchronized void setChildrenVisible(boolean visible) {
		// Removing the old overlay first lets a show method re-add the same cached view, which
		// would otherwise still have this layout as its parent. It also keeps the loops below from
		// touching the overlay.
		if (attachedViewIndex != -1) {
			removeViewAt(attachedViewIndex);
			attachedViewIndex = -1;
		}
		
		if (visible) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(View.VISIBLE);
			}
		} else {
			// INVISIBLE, not GONE, so the hidden children keep their layout space while the
			// overlay covers them.
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onDetachedFromWindow() {
		// Stops and drops the rotation so a detached layout keeps no running animation; with the
		// field null, the next showLoading loads a new one.
		if (loadingAnimation != null) {
			loadingView.clearAnimation();
			loadingAnimation.cancel();
			loadingAnimation = null;
		}

		// The cached loading view is dropped here, so the next showLoading call inflates it again
		// through the inflater kept from init.
		context = null;
		loadingView = null;

		super.onDetachedFromWindow();
	}
}
