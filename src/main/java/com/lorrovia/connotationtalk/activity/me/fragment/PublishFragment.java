package com.lorrovia.connotationtalk.activity.me.fragment;

/** 我的记录页面：发表的点子 */
public class PublishFragment extends MeRecordListFragment {

	public PublishFragment() {
		super("/Dapi/User/myPublish", "content", "还没有发表过点子...");
	}
}
