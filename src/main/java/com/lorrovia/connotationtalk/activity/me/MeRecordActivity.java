/*
 * Hosts four record tabs, each backed by a fragment that is created lazily inside one container.
 * onCreateInitView reads the showIndex extra, reclaims any fragments the system restored by tag,
 * and selects the starting tab; later taps come in through onClick_Event. switchTab updates the
 * tab highlights, hides every existing fragment, then adds or shows the chosen one in a single
 * fading transaction, so only one fragment is visible at a time.
 */
package com.lorrovia.connotationtalk.activity.me;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.alvavia.cointrade.activity.BasicFragmentActivity;
import com.lorrovia.connotationtalk.activity.me.fragment.CollectFragment;
import com.lorrovia.connotationtalk.activity.me.fragment.CommentFragment;
import com.lorrovia.connotationtalk.activity.me.fragment.PublishFragment;
import com.lorrovia.connotationtalk.activity.me.fragment.ShareFragment;

/** 我的记录页面 */
public class MeRecordActivity extends BasicFragmentActivity implements OnClickListener {

	/**
	 * Read from the showIndex extra, with 0 as the default; 0 to 3 select publish, collect,
	 * comment or share, and any other value selects no tab and shows no fragment.
	 */
	private int showIndex;							//显示索引位置
	private FragmentManager fragmentManager;	//片段管理器
	/**
	 * The four ids only need to be distinct from each other and from the starting value of
	 * currentTabId; they serve as switch labels in switchTab and setTabHighlight.
	 */
	private final int publishTabId=10001;		//发表点子片段的Tab索引号
	private final int collectTabId=10002;			//我的收藏片段的Tab索引号
	private final int commentTabId=10003;			//我的评论标签索引号
	private final int shareTabId=10004;			//我的分享索引号
	/**
	 * -100 matches no tab, so the first switchTab always runs, and its un-highlight call falls
	 * through to the default case.
	 */
	private int currentTabId=-100;				//当前Tab索引号
	private PublishFragment publishFragment;		//发表点子片段
	private CollectFragment collectFragment;		//收藏点子片段
	private CommentFragment commentFragment;		//我的评论片段
	private ShareFragment shareFragment;		//我的分享片段
	private Intent intent;		//意图
	
	@Override
	public void onCreateInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_merecord);
		intent=getIntent();
		showIndex=intent.getIntExtra("showIndex",0);
		//初始化标题栏
		initTitleBar();
		//获取片段管理器
		fragmentManager=getSupportFragmentManagerFromPater();
		//取回系统恢复的片段
		publishFragment=(PublishFragment) fragmentManager.findFragmentByTag("publish");
		// These tags must match the ones in switchTab's add calls. After a restore these fields
		// are non-null, so switchTab shows the fragments instead of adding duplicates, and
		// hideAllFragments hides the ones not selected.
		collectFragment=(CollectFragment) fragmentManager.findFragmentByTag("collect");
		commentFragment=(CommentFragment) fragmentManager.findFragmentByTag("comment");
		shareFragment=(ShareFragment) fragmentManager.findFragmentByTag("share");
		//切换默认片段
		switch (showIndex) {
		case 0:
			switchTab(publishTabId);
			break;
		case 1:
			switchTab(collectTabId);
			break;
		case 2:
			switchTab(commentTabId);
			break;
		case 3:
			switchTab(shareTabId);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		//设置返回按钮的监听事件
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		//设置标题内容
		((TextView)findViewById(R.id.tv_topTitle)).setText("我的记录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topTitleBack:	//返回按钮
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tab布局点击事件
	 * @param view	当前点击控件
	 */
	public void onClick_Event(View view){
		// Maps the four tab layouts to their tab ids; any other view is ignored.
		switch (view.getId()) {
		case R.id.relayout_publishDz:	//发表点子
			switchTab(publishTabId);
			break;
		case R.id.relayout_collect:		//我的收藏
			switchTab(collectTabId);
			break;
		case R.id.relayout_comment:	//我的评论
			switchTab(commentTabId);
			break;
		case R.id.relayout_share:	//我的分享
			switchTab(shareTabId);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 片段Tab切换
	 * @param tabId Tab的ID
	 */
	private void switchTab(int tabId){
		// Tapping the tab that is already active does nothing and makes no transaction.
		if(tabId!=currentTabId){
			setTabHighlight(currentTabId,false);	//设置默认无高亮状态
			setTabHighlight(tabId,true);			//设置刚点击的Tab高亮状态
			currentTabId=tabId;							//设置Tab当前ID
			//开通事务
			FragmentTransaction transaction=fragmentManager.beginTransaction();	//开启片段事务
			//设置事务渐变效果
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Hiding everything first leaves only the fragment added or shown below visible.
			hideAllFragments(transaction);
			switch (currentTabId) {
			case publishTabId:	//发表点子
				// The first visit creates the fragment and adds it under its tag; later visits
				// show the same instance. The other three cases follow the same pattern.
				if(publishFragment==null){
					publishFragment=new PublishFragment();
					transaction.add(R.id.recordContent, publishFragment, "publish");		//第一次添加片段
				}else{
					transaction.show(publishFragment);	//后面的都用show
				}
				//提交事务
				transaction.commit();
				break;
			case collectTabId:	//我的收藏
				if(collectFragment==null){
					collectFragment=new CollectFragment();
					transaction.add(R.id.recordContent, collectFragment, "collect");		//第一次添加片段
				}else{
					transaction.show(collectFragment);	//后面的都用show
				}
				//提交事务
				transaction.commit();
				break;
			case commentTabId:	//我的评论
				if(commentFragment==null){
					commentFragment=new CommentFragment();
					transaction.add(R.id.recordContent, commentFragment, "comment");		//第一次添加片段
				}else{
					transaction.show(commentFragment);	//后面的都用show
				}
				//提交事务
				transaction.commit();
				break;
			case shareTabId:	//我的分享
				if(shareFragment==null){
					shareFragment=new ShareFragment();
					transaction.add(R.id.recordContent, shareFragment, "share");		//第一次添加片段
				}else{
					transaction.show(shareFragment);	//后面的都用show
				}
				//提交事务
				transaction.commit();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 设置Tab高亮显示
	 * @param tabId	要设置高亮显示的Tab ID
	 * @param isHighLight	是否高亮显示
	 */
	private void setTabHighlight(int tabId,boolean isHighLight){
		// The active tab shows its indicator space and colours its text black_9c4f17; an inactive
		// tab hides the space with GONE and uses black_333333. An id with no case, such as -100,
		// changes nothing.
		Resources res=getResources();
		switch (tabId) {
		case publishTabId:		//发表点子Tab控件
			View space_publishDz=findViewById(R.id.space_publishDz);
			TextView tv_publishDz=(TextView) findViewById(R.id.tv_publishDz);
			if(isHighLight){
				space_publishDz.setVisibility(View.VISIBLE);
				tv_publishDz.setTextColor(res.getColor(R.color.black_9c4f17));
			}else{
				space_publishDz.setVisibility(View.GONE);
				tv_publishDz.setTextColor(res.getColor(R.color.black_333333));
			}
			break;
		case collectTabId:		//我的收藏TAB控件
			View space_collect=findViewById(R.id.space_collect);
			TextView tv_collect=(TextView) findViewById(R.id.tv_collect);
			if(isHighLight){
				space_collect.setVisibility(View.VISIBLE);
				tv_collect.setTextColor(res.getColor(R.color.black_9c4f17));
			}else{
				space_collect.setVisibility(View.GONE);
				tv_collect.setTextColor(res.getColor(R.color.black_333333));
			}
			break;
		case commentTabId:	//我的评论TAB控件
			View space_comment=findViewById(R.id.space_comment);
			TextView tv_comment=(TextView) findViewById(R.id.tv_comment);
			if(isHighLight){
				space_comment.setVisibility(View.VISIBLE);
				tv_comment.setTextColor(res.getColor(R.color.black_9c4f17));
			}else{
				space_comment.setVisibility(View.GONE);
				tv_comment.setTextColor(res.getColor(R.color.black_333333));
			}
			break;
		case shareTabId:	//我的分享TAB控件
			View space_share=findViewById(R.id.space_share);
			TextView tv_share=(TextView) findViewById(R.id.tv_share);
			if(isHighLight){
				space_share.setVisibility(View.VISIBLE);
				tv_share.setTextColor(res.getColor(R.color.black_9c4f17));
			}else{
				space_share.setVisibility(View.GONE);
				tv_share.setTextColor(res.getColor(R.color.black_333333));
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 隐藏所有片段
	 * @param transaction 片段事务
	 */
	private void hideAllFragments(FragmentTransaction transaction){
		// The null checks skip tabs that were never opened and never restored.
		if(publishFragment!=null)
			transaction.hide(publishFragment);
		if(collectFragment!=null)
			transaction.hide(collectFragment);
		if(commentFragment!=null)
			transaction.hide(commentFragment);
		if(shareFragment!=null)
			transaction.hide(shareFragment);
	}
	
}
