/*
 * Passes this page's API path, the "title" key and an empty-state message to the shared record
 * list base.
 */
package com.lorrovia.connotationtalk.activity.me.fragment;

/** 我的记录页面：我的收藏 */
public class CollectFragment extends MeRecordListFragment {

	public CollectFragment() {
		super("/Dapi/User/collect", "title", "收藏空空如也...");
	}
}
