/*
 * Feeds a ViewPager from a list of fragments built by the caller: the page count is the list size,
 * and each position returns the caller's fragment instance for that index. The list is kept by
 * reference.
 */
package com.alvavia.cointrade.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页ViewPage的适配器，每页就是list里面的一个Fragment。
 */
public class MainPage_ViewPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;

    public MainPage_ViewPageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
