/*
 * Fixes the setup order for SDK screens: onCreate sets the layout, then calls initView, then
 * initFragment. Views are therefore available in both hooks.
 */
package com.calroza.tqgamesdk.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * SDK界面的基类：设置布局后依次初始化控件和Fragment
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initFragment();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initFragment();
}
