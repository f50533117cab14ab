package com.lorrovia.connotationtalk.activity.me.fragment;

/** 我的记录页面：我的分享 */
public class ShareFragment extends MeRecordListFragment {

	public ShareFragment() {
		super("/Dapi/User/myShare", "title", "还没有分享过...");
	}
}
