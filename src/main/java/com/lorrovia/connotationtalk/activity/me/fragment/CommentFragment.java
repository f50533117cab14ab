/*
 * Passes this page's API path, the "content" key and an empty-state message to the shared record
 * list base.
 */
package com.lorrovia.connotationtalk.activity.me.fragment;

/** 我的记录页面：我的评论 */
public class CommentFragment extends MeRecordListFragment {

	public CommentFragment() {
		super("/Dapi/User/review", "content", "还没有评论过...");
	}
}
