/*
 * Builds one pager page for each category in the list, titled with the category's name. getItem
 * creates a new fragment each time the pager asks for a page and hands it its category before
 * returning it. getItemPosition always answers POSITION_NONE, so notifyDataSetChanged makes the
 * pager drop and rebuild every page, and a changed category list is fully reloaded. The list is
 * kept by reference.
 */
package com.alvavia.cointrade.adapter.intension;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alvavia.cointrade.activity.fragment.IntensionPage_ListFragment;
import com.alvavia.cointrade.activity.fragment.ZDKPage_AudioPageFragment;
import com.alvavia.cointrade.activity.fragment.ZDKPage_OtherPageFragment;
import com.alvavia.cointrade.bean.IntensionType;

import java.util.ArrayList;

/**
 * 资讯分类的PageControl适配器，每个分类一页，标题就是分类名称。
 * The category type picks the list page: 1 the video list, 2 the text/image list, any other type
 * the text/image list with the hot-list header. setNewType is called before the page's
 * onCreateView, which reads the type.
 */
public class MainPage_IntensionPage_PageControlAdapter extends FragmentStatePagerAdapter {

    private ArrayList<IntensionType> list;

    public MainPage_IntensionPage_PageControlAdapter(FragmentManager fm, final ArrayList<IntensionType> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        IntensionType type = list.get(position);
        // A category whose type is not 1 or 2 falls through to the default list fragment.
        switch (type.getType()) {
            case 1://视频
                ZDKPage_AudioPageFragment audioFragment = new ZDKPage_AudioPageFragment();
                audioFragment.setNewType(type);
                return audioFragment;
            case 2://图文
                ZDKPage_OtherPageFragment otherFragment = new ZDKPage_OtherPageFragment();
                otherFragment.setNewType(type);
                return otherFragment;
            default:
                IntensionPage_ListFragment listFragment = new IntensionPage_ListFragment();
                listFragment.setNewType(type);
                return listFragment;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        // Without this, FragmentStatePagerAdapter would keep the existing pages after the category
        // list changes.
        return POSITION_NONE;
    }
}
