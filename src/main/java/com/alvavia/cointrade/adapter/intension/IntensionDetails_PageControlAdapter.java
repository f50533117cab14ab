/*
 * Supplies a ViewPager with one IntensionDetails_ContentFragment per IntensionContent, titled by
 * that content's title. Each getItem call builds a new fragment and calls
 * AppApplication.actionToAddUserLookTime. It also records the fragment by position so
 * getFragmentBasePosition can hand it back.
 */
package com.alvavia.cointrade.adapter.intension;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alvavia.cointrade.activity.details.fragment.IntensionDetails_ContentFragment;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.IntensionContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntensionDetails_PageControlAdapter extends FragmentStatePagerAdapter{

	
	private FragmentManager fm;
    private List<IntensionContent> list;
    private Map<Integer, IntensionDetails_ContentFragment> map = new HashMap<Integer, IntensionDetails_ContentFragment>();
	
	
	public IntensionDetails_PageControlAdapter(FragmentManager fm, final List<IntensionContent> list) {
		super(fm);
		this.fm = fm;
		this.list = list;
	}
	
	/**
	 * Returns the fragment most recently built for this position, or null if none has been built
	 * yet.
	 */
	public IntensionDetails_ContentFragment getFragmentBasePosition(final int position) {
		return map.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		AppApplication.actionToAddUserLookTime();
		IntensionDetails_ContentFragment fragment = new IntensionDetails_ContentFragment();
		fragment.setIntensionContent(list.get(position));
		map.put(position, fragment);
		return  fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getTitle();
    }

	/**
	 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, which
	 * runs getItem again and replaces the map entries.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
    
}
