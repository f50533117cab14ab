/*
 * Shows the user's invite-friends page: on creation it sends two POST requests, one for invite
 * info and one for the friend list, and requestSucceedResult tells the replies apart by path and
 * parses them into configList and friendList, which back the grid and list adapters. Parsing
 * invite info also fills the header texts and stores the invitation URL, the remind URL and the
 * current gear. The share buttons post the invitation URL to WeChat, WeChat Moments, QQ or Sina
 * Weibo through ShareSDK. Picking a platform in a friend's dialog shares the remind URL instead.
 * The layered layout switches between loading, normal and error views as the requests run and
 * finish.
 */
package com.lorrovia.connotationtalk.activity.me;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lorrovia.connotationtalk.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.lorrovia.connotationtalk.adapter.me.ConfigAdapter;
import com.alvavia.cointrade.adapter.me.RequestFriendAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.RequestFriendList;
import com.lorrovia.connotationtalk.bean.InviteConfig;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.ScorllViewListView;
import com.alvavia.cointrade.customview.dialog.RequestFriend_RemindPlatformSelectDialog;
import com.alvavia.cointrade.customview.dialog.RequestFriend_RemindPlatformSelectDialog.RemindPlayformSelectImpl;
import com.alvavia.cointrade.customview.dialog.MePage_RequestAwardHintDialog;
import com.alvavia.cointrade.customview.dialog.MePage_RequestFriend_RequestRuleDialog;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/** 我的界面邀请好友功能页面   */
public class MePage_RequestFriendActivity extends BasicActivity implements OnClickListener,PlatformActionListener,
																	AdapterItemOnClickListener,RemindPlayformSelectImpl,HttpRequestUtil.HttpRequestResultInterface{

	private GridView itemGrid;				//物品网格
	private ConfigAdapter configAdapter;		//物品配置项适配器
	private EasyLayerFrameLayout easyLayout;	//简易分层布局控件
	/**
	 * Set from current_gear in the invite reply and compared with InviteConfig ids, both to mark
	 * the adapter's current item and to choose the flag passed to the award hint dialog.
	 */
	private int currentGear;							//当前档位
	private RequestFriendAdapter friendAdapter;			//好友列表适配器
	private ScorllViewListView friendListView;	//好友列表控件
	/**
	 * requestSucceedResult routes a reply by checking whether its path contains one of these two
	 * strings, so neither may be a substring of the other.
	 */
	private String inviteShowPath="/Dapi/Task/invite_friends_show";		//邀请信息展示API
	private String goodFriendsPath="/Dapi/Task/get_mygoodfriend_list";	//我的好友列表API
	/**
	 * Both requests go through this one requester, and replies for either path come back through
	 * the same success and failure callbacks.
	 */
	private OkHttpRequestUtil netRequester=new OkHttpRequestUtil(this);				//网络请求器
	/**
	 * This same list object is handed to configAdapter, and replies refill it in place with clear
	 * and addAll rather than replacing it.
	 */
	private ArrayList<InviteConfig> configList=new ArrayList<InviteConfig>();	//物品配置数据列表
	/**
	 * Both start empty, so every share branch guarded by invitationUrl does nothing until
	 * parseInviteInfo has stored the server's URLs.
	 */
	private String invitationUrl="",remindUrl="";						//邀请URL，提醒URL
	/**
	 * Like configList, this list is handed to friendAdapter and refilled in place; the indexes
	 * that action 202 passes point into it.
	 */
	private ArrayList<RequestFriendList> friendList=new ArrayList<RequestFriendList>();		//好友列表
	
	
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.activity_mepage_requestfriend);
		// initViews assigns easyLayout, itemGrid and friendListView, which the adapter binding
		// below and requestInviteInfo both need.
		initViews();
		//适配器配置
		configAdapter=new ConfigAdapter(configList, this, this);		//创建物品配置项适配器
		itemGrid.setAdapter(configAdapter);										//绑定物品配置项适配器
		friendAdapter=new RequestFriendAdapter(friendList, this);				//创建好友列表项适配器
		friendListView.setAdapter(friendAdapter);								//绑定好友列表项适配器
		//从服务器获取数据
		requestInviteInfo();
		// Both requests start only after the adapters are bound, so either reply can refresh them;
		// the friend list is requested only here.
		requestGoodFriends();
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		//topbar设置
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);	//设置TopBar返回按钮监听
		findViewById(R.id.btn_requestRule).setOnClickListener(this);	//邀请规则按钮监听
		findViewById(R.id.layout_winxin).setOnClickListener(this);	//微信布局监听
		findViewById(R.id.layout_winxinpyq).setOnClickListener(this);	//微信朋友圈布局监听
		findViewById(R.id.layout_sina).setOnClickListener(this);		//新浪微博布局监听
		findViewById(R.id.layout_qq).setOnClickListener(this);	//qq分享布局监听
		//分层布局设置
		easyLayout=(EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);	//获取分层布局控件
		//网络错误
		easyLayout.setNetWorkErrorView(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retrying from the network-error view reloads invite info only; it does not
				// request the friend list again.
				requestInviteInfo();	//获取邀请信息
			}
		});
		//数据获取错误
		easyLayout.setGetDataErrorView(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retrying from the data-error view also reloads invite info only.
				requestInviteInfo();
			}
		});
		itemGrid=(GridView) findViewById(R.id.gv_item);
		//好友列表控件配置
		friendListView=(ScorllViewListView) findViewById(R.id.lv_friend);
	}

	@Override
	public void onClick(View v) {
		// Each of the four share cases does nothing until invitationUrl has been filled from the
		// invite reply.
		switch (v.getId()) {
		case R.id.btn_topTitleBack:	//返回按钮
			finish();
			break;
		case R.id.btn_requestRule:	//邀请规则按钮
			MePage_RequestFriend_RequestRuleDialog dialog=new MePage_RequestFriend_RequestRuleDialog(this, getString(R.string.requestfriend_rule_text));
			dialog.show();
			break;
		case R.id.layout_winxin:
			// WeChat and Moments both use SHARE_WEBPAGE, with the invitation URL as the link and
			// logo.png from the app's image cache directory as the picture.
			if(!TextUtils.isEmpty(invitationUrl)){
				Platform wechat=ShareSDK.getPlatform(Wechat.NAME);
				ShareParams params=new ShareParams();
				wechat.setPlatformActionListener(this);
				params.setShareType(Platform.SHARE_WEBPAGE);
				params.setTitle("你的好友送你一份现金红包");
				params.setText("注册就送1元现金,邀请好友还奖励8`12元,和我一起躺着赚钱...");
				params.setImagePath(AppApplication.imageCacheDir+"logo.png");	//使用固定图片
				params.setUrl(invitationUrl);
				wechat.share(params);
			}
			break;
		case R.id.layout_winxinpyq:
			if(!TextUtils.isEmpty(invitationUrl)){
				Platform wechatMoments=ShareSDK.getPlatform(WechatMoments.NAME);
				ShareParams params=new ShareParams();
				wechatMoments.setPlatformActionListener(this);
				params.setShareType(Platform.SHARE_WEBPAGE);
				params.setTitle("你的好友送你一份现金红包");
				params.setText("注册就送1元现金,邀请好友还奖励8`12元,和我一起躺着赚钱...");
				params.setImagePath(AppApplication.imageCacheDir+"logo.png");	//使用固定图片
				params.setUrl(invitationUrl);
				wechatMoments.share(params);
			}
			break;
		// QQ sets no share type and passes the invitation URL both as the title URL and as the
		// URL.
		case R.id.layout_qq:
			if(!TextUtils.isEmpty(invitationUrl)){
				Platform qq=ShareSDK.getPlatform(QQ.NAME);
				ShareParams params=new ShareParams();
				qq.setPlatformActionListener(this);
				params.setTitleUrl(invitationUrl);
				params.setTitle("你的好友送你一份现金红包");
				params.setText("注册就送1元现金,邀请好友还奖励8`12元,和我一起躺着赚钱...");
				params.setImagePath(AppApplication.imageCacheDir+"logo.png");	//使用固定图片
				params.setUrl(invitationUrl);
				qq.share(params);
			}
			break;
		case R.id.layout_sina:
			// Sina Weibo combines the two styles: the web-page share type plus a title URL.
			if(!TextUtils.isEmpty(invitationUrl)){
				Platform sinaWeibo=ShareSDK.getPlatform(SinaWeibo.NAME);
				ShareParams params=new ShareParams();
				sinaWeibo.setPlatformActionListener(this);
				params.setShareType(Platform.SHARE_WEBPAGE);
				params.setTitleUrl(invitationUrl);
				params.setTitle("你的好友送你一份现金红包");
				params.setText("注册就送1元提现金,邀请好友还奖励8`12元,和我一起躺着赚钱...");
				params.setImagePath(AppApplication.imageCacheDir+"logo.png");	//使用固定图片
				params.setUrl(invitationUrl);
				sinaWeibo.share(params);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求邀请信息
	 */
	private void requestInviteInfo() {
		// The loading view covers the page until a reply or a failure switches it to the normal
		// view or to an error view.
		easyLayout.showLoadingView();	//显示加载布局
		ArrayMap<String,Object> params=new ArrayMap<String,Object>(4);	//创建请求参数存储容器
		params.put("token", AppApplication.consumer.getToken());	//填充用户登录令牌
		// device and type are sent as 2 in both requests.
		params.put("device", 2);							//填充设备
		params.put("type", 2);							//填充类型
		netRequester.submitHttpRequest_PostRequest(inviteShowPath, params);	//开始请求
	}

	/**
	 * 请求好友分享收益信息
	 */
	private void requestGoodFriends() {
		ArrayMap<String,Object> params=new ArrayMap<String,Object>(4);	//创建请求参数存储容器
		params.put("token", AppApplication.consumer.getToken());	//填充用户登录令牌
		params.put("device", 2);							//填充设备
		params.put("type", 2);								//填充类型
		// Page 1 with a page size of 1000 asks for up to 1000 friends in a single page; this
		// request shows no loading view of its own.
		params.put("page", 1);
		params.put("pagesize", 1000);
		netRequester.submitHttpRequest_PostRequest(goodFriendsPath, params);	//开始请求
	}


	@Override
	public void onAdapterItemOnClick(int action, int index) {
		MePage_RequestAwardHintDialog dialog;
		RequestFriend_RemindPlatformSelectDialog gDialog;
		switch (action) {
		case 201:	//邀请奖励详情对话框
			// Example: if current_gear was 3, tapping the item whose id is 3 opens the dialog with
			// true, and any other item opens it with false.
			if(this.currentGear==configList.get(index).getId()){	//当前档位
				dialog=new MePage_RequestAwardHintDialog(this,configList.get(index),true);
			}else{
				dialog=new MePage_RequestAwardHintDialog(this,configList.get(index),false);
			}
			dialog.show();
			break;
		case 202:	//好友信息对话框
			// The dialog reports the chosen platform back to rmindPlayformSelect, because this
			// activity is passed as its callback.
			gDialog=new RequestFriend_RemindPlatformSelectDialog(this, friendList.get(index), this);
			gDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void rmindPlayformSelect(int index) {
		// Index 0 shares the remind URL to QQ and index 1 shares it to WeChat; any other index
		// does nothing. The QQ branch runs only when invitationUrl is non-empty, even though it
		// shares remindUrl.
		if(index==0){
			//qq分享
			if(!TextUtils.isEmpty(invitationUrl)){
				Platform qq=ShareSDK.getPlatform(QQ.NAME);
				ShareParams params=new ShareParams();
				qq.setPlatformActionListener(this);
				params.setTitleUrl(remindUrl);
				params.setTitle("好久没有来，想你啦！");
				params.setText("送你些小礼物，请查收。");
				params.setImagePath(AppApplication.imageCacheDir+"logo.png");	//使用固定图片
				params.setUrl(remindUrl);
				qq.share(params);
			}
		}else if(index==1){
			//微信分享
			Platform wechat=ShareSDK.getPlatform(Wechat.NAME);
			ShareParams params=new ShareParams();
			wechat.setPlatformActionListener(this);
			params.setShareType(Platform.SHARE_WEBPAGE);
			params.setTitle("好久没有来，想你啦！");
			params.setText("送你些小礼物，请查收。");
			params.setImagePath(AppApplication.imageCacheDir+"logo.png");	//使用固定图片
			params.setUrl(remindUrl);
			wechat.share(params);
		}
	}

	@Override
	public void requestSucceedResult(String broadcastAction, String path,
			String response) {
		ArrayList<InviteConfig> configTempList;
		ArrayList<RequestFriendList> friendTempList;
		// The code check runs before the path dispatch, so a non-200 reply from either request
		// shows its message and switches the whole page to the data-error view.
		if(JsonUtil.getRequestCode(this, response)!=200){
			OwerToastShow.show(JsonUtil.getRequestMessageHint(response));
			easyLayout.showGetDataErrorView();
		}else if(path.contains(inviteShowPath)){
			configTempList=parseInviteInfo(response);
			// An empty config list is treated as a failure, but an empty friend list just leaves
			// the earlier entries in place.
			if(configTempList!=null&&!configTempList.isEmpty()){
				easyLayout.showNormalView();
				configList.clear();
				configList.addAll(configTempList);
				// The gear is passed on after parsing, so the adapter marks the item whose id
				// matches it.
				configAdapter.setCurrentGear(currentGear);
				configAdapter.notifyDataSetChanged();
			}else{
				easyLayout.showGetDataErrorView();
			}
		}else if(path.contains(goodFriendsPath)){
			friendTempList=parseGoodFriends(response);
			if(friendTempList!=null&&!friendTempList.isEmpty()){
				friendList.clear();
				friendList.addAll(friendTempList);
				friendAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void requestFailureMessage(String broadcastAction, String path,
			RequestFailureCode errorType) {
		// A failure of either request replaces the whole page: a connect failure gets the
		// network-error view with its retry, and any other code gets the data-error view.
		BasicUtil.showRequestErrorHintMessage(errorType);
		switch (errorType) {
		case NETWORK_CONNECT_FAILURE:
			easyLayout.showNetWorkErrorView();
			break;
		default:
			easyLayout.showGetDataErrorView();
			break;
		}
	}

	/**
	 * Share results are ignored: cancel, completion and error from any platform all do nothing.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		
	}
	
	
	/**
	 * 根据邀请信息服务器响应字符串，解析成邀请物品配置项对象列表
	 * @param response 服务器响应字符串
	 * @return	响应的所有邀请配置项的对象列表
	 */
	private ArrayList<InviteConfig> parseInviteInfo(String response){
		// The list is created before parsing, so the method never returns null. On a malformed
		// reply it returns whatever items were parsed before the exception, often none, while any
		// header texts, URLs and currentGear set before the failure stay changed.
		ArrayList<InviteConfig> configList_T=null;
		try {
			configList_T=new ArrayList<InviteConfig>();
			JSONObject json=new JSONObject(response);	//创建json解析器
			JSONObject data=json.getJSONObject("data");	//获取data数据集
			//解析顶部信息
			((TextView)findViewById(R.id.tv_money)).setText(data.getString("hasbeen_get_cash"));		//设置提现金额
			((TextView)findViewById(R.id.tv_requestNum)).setText(data.getString("invited_friends_num"));		//设置邀请人数
			((TextView)findViewById(R.id.tv_friendNum)).setText(data.getString("effective_friends_num"));		//设置好友人数
			((TextView)findViewById(R.id.tv_requestCode)).setText("我的邀请码: "+data.getString("invite_code"));		//设置邀请码设置文本
			// remindUrl is stored before invitationUrl, so if invitation_url is missing, remindUrl
			// is set but the invitation guards stay closed.
			remindUrl=data.getString("remind_url");
			invitationUrl=data.getString("invitation_url");
			//配置当前档位
			currentGear=data.getInt("current_gear");
			//配置物品数据列表
			JSONArray configArray=data.getJSONArray("invite_friends_config_list");
			// Each array entry becomes one InviteConfig; a missing key throws, ends the loop and
			// keeps the entries already added.
			for(int i=0;i<configArray.length();i++){
				JSONObject itemOb=configArray.getJSONObject(i);
				InviteConfig itemConfig=new InviteConfig();
				itemConfig.setId(itemOb.getInt("id"));
				itemConfig.setInviteFriendsReward(itemOb.getString("invite_friends_reward"));
				itemConfig.setTotalValue(itemOb.getString("total_value"));
				itemConfig.setMaxInviteNum(itemOb.getString("max_invite_num"));
				itemConfig.setMinInviteNum(itemOb.getString("min_invite_num"));
				itemConfig.setDaysRewards(itemOb.getString("days_rewards"));
				configList_T.add(itemConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configList_T;
	}
	
	/**
	 * 根据邀请好友列表字符串，解析成邀请好友对象列表
	 * @param response 服务器响应字符串
	 * @return	响应的所有好友对象列表
	 */
	private ArrayList<RequestFriendList> parseGoodFriends(String response){
		// Follows the same pattern as parseInviteInfo: it returns a non-null list, which holds
		// only part of the entries if parsing fails.
		ArrayList<RequestFriendList> friendList_T=null;
		try {
			friendList_T=new ArrayList<RequestFriendList>();
			JSONObject json=new JSONObject(response);	//创建json解析器
			JSONObject data=json.getJSONObject("data");	//获取data数据集
			//解析好友列表
			JSONArray friendArray=data.getJSONArray("mygoodfriendlist");
			for(int i=0;i<friendArray.length();i++){
				JSONObject itemOb=friendArray.getJSONObject(i);
				RequestFriendList itemFriend=new RequestFriendList();
				itemFriend.setUsername(itemOb.getString("username"));
				// estimate_profit is stored as the friend hint and total_profit as the profit.
				itemFriend.setFriendHint(itemOb.getString("estimate_profit"));
				itemFriend.setProfit(itemOb.getString("total_profit"));
				friendList_T.add(itemFriend);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friendList_T;
	}

}
