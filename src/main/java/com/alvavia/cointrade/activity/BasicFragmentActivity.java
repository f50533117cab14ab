/*
 * Same base setup as for plain activities, but on the support FragmentActivity: default status bar
 * color, then onCreateInitView, with Umeng resume and pause reporting that a subclass can disable.
 */
package com.alvavia.cointrade.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.alvavia.cointrade.util.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有FragmentActivity的父类
 *
 */
public abstract class BasicFragmentActivity extends FragmentActivity {
	private boolean addUMengCensus = true; //加入umeng统计

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        /*
          默认情况下，设置状态栏的颜色
         */
		StatusBarUtils.setWindowStatusBarColor(this);
		// Runs after the default status bar color is set, so a subclass may override it with
		// setStatusBarColor.
		onCreateInitView(savedInstanceState);
	}

	/**
	 * UI创建后调用该方法
	 */
	public abstract void onCreateInitView(Bundle savedInstanceState);

	/**
	 * Gives callers holding this activity access to its support fragment manager.
	 */
	public FragmentManager getSupportFragmentManagerFromPater() {
		return this.getSupportFragmentManager();
	}

	/**
	 * 设置状态栏颜色
	 */
	public void setStatusBarColor(int state) {
		StatusBarUtils.setWindowStatusBarColor(this, state);
	}

	/**
	 * 不需要添加统计的请调用该方法
	 */
	public void closeUMengCensus() {
		// Call before the first onResume so the resume and pause reports stay paired.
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
