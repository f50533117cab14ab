/*
 * Base for the app's activities: it sets the default status bar color during creation, then hands
 * layout setup to the subclass's onCreateView, and reports resume and pause to Umeng analytics
 * unless a subclass turns that off.
 */
package com.alvavia.cointrade.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alvavia.cointrade.util.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有activity的父类
 *
 */
public abstract class BasicActivity extends Activity {

	/**
	 * Checked on each resume and pause; switch it off before the first onResume so the two
	 * analytics calls stay paired.
	 */
	private boolean addUMengCensus = true; // 是否加入友盟统计

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//默认情况下，设置状态栏颜色
		StatusBarUtils.setWindowStatusBarColor(this);
		onCreateView(savedInstanceState);
	}

	/**
	 * UI创建后调用该方法
	 */
	public abstract void onCreateView(Bundle savedInstanceState);

	public void setStatusBarColor(int stateCode) {
		StatusBarUtils.setWindowStatusBarColor(this, stateCode);
	}

	/**
	 * 关闭友盟统计
	 */
	public void closeUMengCensus() {
		this.addUMengCensus = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (addUMengCensus)
			MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (addUMengCensus)
			MobclickAgent.onPause(this);
	}
}
