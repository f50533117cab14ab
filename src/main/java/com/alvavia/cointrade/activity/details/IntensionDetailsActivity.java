/*
 * Hosts a ViewPager that pages through a list of IntensionContent items passed in the intent. The
 * list comes from the "intensionList" serializable extra and the starting page from "showItem",
 * which defaults to 0.
 */
package com.alvavia.cointrade.activity.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicFragmentActivity;
import com.alvavia.cointrade.adapter.intension.IntensionDetails_PageControlAdapter;
import com.alvavia.cointrade.bean.IntensionContent;

import java.util.List;

/**
 * 意向金详情页的父容器
 */
public class IntensionDetailsActivity extends BasicFragmentActivity {

    private ViewPager vp_more;

    private FragmentManager fragmentManager;
    private IntensionDetails_PageControlAdapter adapter;
    private List<IntensionContent> list;

    @Override
    public void onCreateInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_newintensiondetails);
        fragmentManager = this.getSupportFragmentManagerFromPater();
        //获取意向金列表和需要默认展示的
        Intent intent = getIntent();
        int showItem = intent.getIntExtra("showItem", 0);
        // Unchecked cast of the serializable extra; the result is null if the extra is absent, and
        // it is handed to the adapter as is.
        list = (List<IntensionContent>) intent.getSerializableExtra("intensionList");

        // Must run before setAdapter, because it binds vp_more.
        init();
        //adapter
        adapter = new IntensionDetails_PageControlAdapter(fragmentManager, list);
        vp_more.setAdapter(adapter);
        //显示后使能showItem的Fragment
        vp_more.setCurrentItem(showItem);
    }

    private void init() {
        vp_more = (ViewPager) findViewById(R.id.vp_more);
    }
}
