/*
 * Shows the invite-friends page: one POST loads the invite counts, the share link, the rule-image
 * address, up to five award tiers and two income lists, and the page then renders them.
 * onCreateView wires the views, attaches the cash adapter and calls getData. HttpRequestUtil
 * answers through requestSucceedResult or requestFailureMessage, which switch the
 * EasyLayerFrameLayout between loading, normal and error states. getDataFromJson fills shared
 * fields and lists that the click handlers, the award slots and both adapters read later. Share
 * buttons pass the loaded link to ShareSDK, and a completed share is reported to the server from
 * onComplete.
 */
package com.alvavia.cointrade.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.adapter.me.RequestFriend_CashIncomeAdapter;
import com.alvavia.cointrade.adapter.me.RequestFriend_GoldIncomeAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.InviteCashIncome;
import com.alvavia.cointrade.bean.InviteFriendsAwardItme;
import com.alvavia.cointrade.bean.InviteGoldIncome;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.ScorllViewListView;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐好友页
 */
public class RequestFriendActivity extends BasicActivity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface, PlatformActionListener {

	private EasyLayerFrameLayout easyLayout_main;
	private ScorllViewListView lv_friend;
	private Button btn_showCash;
	private Button btn_showGold;
	private Intent intent;

	/**
	 * Used both as the request path and as the substring that the result callbacks match against
	 * requestURL to tell this page's load apart.
	 */
	private String getDataUrl = "/Dapi/Task/invite_friends_show";
	/**
	 * Passing this activity registers it as the result listener, so responses come back through
	 * requestSucceedResult and requestFailureMessage.
	 */
	private HttpRequestUtil httpRequestUtil = new HttpRequestUtil(this);

	private RequestFriend_CashIncomeAdapter cashIncomeAdapter;
	private RequestFriend_GoldIncomeAdapter goldIncomeAdapter;
	/**
	 * Starts at the int default 0, which matches the cash adapter attached in onCreateView;
	 * showTypeChange relies on this to skip a repeated selection.
	 */
	private int showType;//显示类型（0、现金，1、金股）
	/**
	 * Stays empty until a load succeeds, and each share case in onClick does nothing while it is
	 * empty, so sharing only works after data arrives.
	 */
	private String requestFriendUrl = "";//邀请分享链接
	/**
	 * Null until loaded; the rule screen closes itself with a toast when it receives a null or
	 * empty value.
	 */
	private String requestRuleUrl;//邀请规则图片链接

	//邀请好友奖励项集合
	private ArrayList<InviteFriendsAwardItme> awardItmeList = new ArrayList<>();
	//现金收入集合
	private ArrayList<InviteCashIncome> cashIncomeList = new ArrayList<InviteCashIncome>();
	//金股收入集合
	private ArrayList<InviteGoldIncome> goldIncomeList = new ArrayList<InviteGoldIncome>();

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_requestfriend);
		// init must run first because it assigns lv_friend, which the next lines use.
		init();

		// Both adapters wrap the same list objects that getDataFromJson clears and refills, so a
		// notify is enough to refresh them and no new adapter is needed.
		cashIncomeAdapter = new RequestFriend_CashIncomeAdapter(cashIncomeList, this);
		goldIncomeAdapter = new RequestFriend_GoldIncomeAdapter(goldIncomeList, this);

		lv_friend.setAdapter(cashIncomeAdapter);
		getData();
	}

	private void init() {
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		findViewById(R.id.layout_winxin).setOnClickListener(this);
		findViewById(R.id.layout_winxinpyq).setOnClickListener(this);
		findViewById(R.id.layout_sina).setOnClickListener(this);
		findViewById(R.id.layout_qq).setOnClickListener(this);
		findViewById(R.id.layout_faceQR).setOnClickListener(this);
		findViewById(R.id.layout_requestNoSucceed).setOnClickListener(this);
		findViewById(R.id.layout_requestSucceed).setOnClickListener(this);

		btn_showCash = (Button) findViewById(R.id.btn_showCash);
		btn_showCash.setOnClickListener(this);
		btn_showGold = (Button) findViewById(R.id.btn_showGold);
		btn_showGold.setOnClickListener(this);
		findViewById(R.id.btn_request).setOnClickListener(this);

		easyLayout_main = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
		// Both retry views simply rerun getData, which puts the loading view back before sending
		// the request again.
		easyLayout_main.setNetWorkErrorView(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});

		easyLayout_main.setGetDataErrorView(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		lv_friend = (ScorllViewListView) findViewById(R.id.lv_friend);
		lv_friend.setFocusable(false);
		// The list is only for display: it takes no focus and, being disabled, its rows do not
		// react to clicks.
		lv_friend.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topTitleBack:
			finish();
			break;

		case R.id.btn_showCash:
			showTypeChange(0);
			break;

		case R.id.btn_showGold:
			showTypeChange(1);
			break;

		case R.id.btn_request:
			// requestRuleUrl is passed as it is, so opening the rules before a load succeeds sends
			// null.
			intent = new Intent(this, RequestFriendRewardRuleActivity.class);
			intent.putExtra("rulePicUrl", requestRuleUrl);
			startActivity(intent);
			break;

		case R.id.layout_qq:
			// The four share cases differ only in the platform and in whether a title link is set:
			// QQ and Weibo set it, while both WeChat cases set only the page URL. Every share uses
			// this activity as its listener.
			if (!TextUtils.isEmpty(requestFriendUrl)) {
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				Platform.ShareParams shareParams = new Platform.ShareParams();
				qq.setPlatformActionListener(this);
				shareParams.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
				shareParams.setTitleUrl(requestFriendUrl); // 标题的超链接
				shareParams.setImageUrl("http://video.app-share.example/timg.jpg");// 网络图片的url
				shareParams.setTitle("我在用这个app赚零花钱");
				shareParams.setText("帮我领点钱！你也有6元，今日提现秒到账！");
				shareParams.setUrl(requestFriendUrl);
				qq.share(shareParams);
			}
			break;

		case R.id.layout_sina:
			if (!TextUtils.isEmpty(requestFriendUrl)) {
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				Platform.ShareParams shareParams = new Platform.ShareParams();
				weibo.setPlatformActionListener(this);
				shareParams.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
				shareParams.setTitleUrl(requestFriendUrl); // 标题的超链接
				shareParams.setTitle("我在用这个app赚零花钱");
				shareParams.setImageUrl("http://video.app-share.example/timg.jpg");// 网络图片的url
				shareParams.setText("帮我领点钱！你也有6元，今日提现秒到账！");
				shareParams.setUrl(requestFriendUrl);
				weibo.share(shareParams);
			}
			break;

		case R.id.layout_winxin:
			if (!TextUtils.isEmpty(requestFriendUrl)) {
				Platform wx = ShareSDK.getPlatform(Wechat.NAME);
				Platform.ShareParams shareParams = new Platform.ShareParams();
				wx.setPlatformActionListener(this);
				shareParams.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
				shareParams.setImageUrl("http://video.app-share.example/timg.jpg");// 网络图片的url
				shareParams.setTitle("我在用这个app赚零花钱");
				shareParams.setText("帮我领点钱！你也有6元，今日提现秒到账！");
				shareParams.setUrl(requestFriendUrl);
				wx.share(shareParams);
			}
			break;

		case R.id.layout_winxinpyq:
			if (!TextUtils.isEmpty(requestFriendUrl)) {
				Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
				Platform.ShareParams shareParams = new Platform.ShareParams();
				wx.setPlatformActionListener(this);
				shareParams.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
				shareParams.setTitle("我在用这个app赚零花钱");
				shareParams.setText("帮我领点钱！你也有6元，今日提现秒到账！");
				shareParams.setImageUrl("http://video.app-share.example/timg.jpg");// 网络图片的url
				shareParams.setUrl(requestFriendUrl);
				wx.share(shareParams);
			}
			break;

		case R.id.layout_faceQR:
			intent = new Intent(this, RequestFriend_FaceQRCodeActivity.class);
			startActivity(intent);
			break;

		case R.id.layout_requestNoSucceed:
			// Both friend-list entries open the same screen and differ only by the title extra.
			intent = new Intent(this, MyRequestFriendListActivity.class);
			intent.putExtra("title", "未成功推荐好友");
			startActivity(intent);
			break;

		case R.id.layout_requestSucceed:
			intent = new Intent(this, MyRequestFriendListActivity.class);
			intent.putExtra("title", "成功推荐好友");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 收入显示类型切换
	 * @param doType
	 */
	private void showTypeChange(int doType) {
		// Returning here when the type is already selected avoids resetting the adapter and
		// restyling the buttons for nothing.
		if (showType == doType) {
			return;
		}

		showType = doType;

		// 0 selects cash and any other value selects gold. Each branch swaps which header layout
		// is visible, swaps the selected and unselected button styles, and attaches the matching
		// adapter.
		if (doType == 0) {
			findViewById(R.id.layout_income_request).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_income_jingong).setVisibility(View.GONE);

			btn_showCash.setBackgroundResource(R.drawable.bg_requestfriend_awarditem_left_select);
			btn_showCash.setTextColor(getResources().getColor(R.color.white_ffffff));
			btn_showGold.setTextColor(getResources().getColor(R.color.blue_0498ff));
			btn_showGold.setBackgroundResource(R.drawable.bg_requestfriend_awarditem_right_unselect);

			lv_friend.setAdapter(cashIncomeAdapter);
			cashIncomeAdapter.notifyDataSetChanged();
		} else {
			findViewById(R.id.layout_income_request).setVisibility(View.GONE);
			findViewById(R.id.layout_income_jingong).setVisibility(View.VISIBLE);

			btn_showCash.setTextColor(getResources().getColor(R.color.blue_0498ff));
			btn_showCash.setBackgroundResource(R.drawable.bg_requestfriend_awarditem_left_unselect);
			btn_showGold.setTextColor(getResources().getColor(R.color.white_ffffff));
			btn_showGold.setBackgroundResource(R.drawable.bg_requestfriend_awarditem_right_select);

			lv_friend.setAdapter(goldIncomeAdapter);
			goldIncomeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取页面数据
	 */
	private void getData() {
		// Shows the loading state until one of the two result callbacks replaces it with the
		// normal or an error view.
		easyLayout_main.showLoadingView();

		ArrayMap<String, Object> parameterMap = new ArrayMap<>(4);
		parameterMap.put("token", AppApplication.consumer.getToken());
		parameterMap.put("device", 2);
		parameterMap.put("type", 2);

		httpRequestUtil.submitHttpRequest_PostRequest(getDataUrl, parameterMap);
	}

	@Override
	public void requestSucceedResult(String mTag, String requestURL, String jsonString) {
		int jsonStatus = JsonUtil.getRequestCode(this, jsonString);
		// A response that arrives but does not carry code 200 still gets the server's message
		// shown, and the page falls to the data-error view only for its own request.
		if (jsonStatus != 200) {
			OwerToastShow.show(JsonUtil.getRequestMessageHint(jsonString));
			if (requestURL.contains(getDataUrl)) {
				easyLayout_main.showGetDataErrorView();
			}

			return;
		}

		if (requestURL.contains(getDataUrl)) {
			getDataFromJson(jsonString);

			// awardItmeList is a final-style field that is never reassigned, so the null test
			// cannot trigger. An empty list means no award tier was parsed, including the case
			// where required fields were missing and parsing stopped early.
			if (awardItmeList == null || awardItmeList.isEmpty()) {
				easyLayout_main.showGetDataErrorView();
			} else {
				easyLayout_main.showNormalView();
				showAwardItme(awardItmeList);

				// Both lists were refilled but only one adapter is attached, so both are notified
				// to keep the hidden one current for a later switch.
				cashIncomeAdapter.notifyDataSetChanged();
				goldIncomeAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void requestFailureMessage(String mTag, String requestURL, RequestFailureCode failureCode) {
		BasicUtil.showRequestErrorHintMessage(failureCode);

		if (requestURL.contains(getDataUrl)) {
			// Only a connection failure gets the network-error view. Every other failure code
			// shows the data-error view; both views retry through getData.
			switch (failureCode) {
			case NETWORK_CONNECT_FAILURE:
				easyLayout_main.showNetWorkErrorView();
				break;
			default:
				easyLayout_main.showGetDataErrorView();
				break;
			}
		}
	}

	/**
	 * 显示奖励项
	 * @param itmeList
	 */
	private void showAwardItme(ArrayList<InviteFriendsAwardItme> itmeList) {
		// The cases fall through with no breaks, so a list of n items fills slots n down to 1. For
		// example, size 3 runs cases 3, 2 and 1, setting slots 03, 02 and 01 from items 2, 1 and
		// 0. A size of 0, or more than 5, matches no case and leaves every slot unchanged.
		switch (itmeList.size()) {
		case 5:
			TextView tv_price05 = (TextView) findViewById(R.id.iv_award_price_05);
			tv_price05.setText(itmeList.get(4).getPrice());
			TextView tv_unit05 = (TextView) findViewById(R.id.iv_award_priceHint_05);
			tv_unit05.setText(itmeList.get(4).getValueUnit());
			TextView tv_desc05 = (TextView) findViewById(R.id.iv_award_friendHint_05);
			tv_desc05.setText(itmeList.get(4).getValueHint());
			// An is_open value of 1 selects the open background with dark text; any other value
			// selects the unopen background with white text. The same rule repeats for each slot.
			if (itmeList.get(4).getIs_open() == 1) {
				((ImageView) findViewById(R.id.iv_award_bg_05)).setImageResource(R.drawable.bg_requestfriend_redbook_open);
				tv_price05.setTextColor(getResources().getColor(R.color.black_0e1317));
				tv_unit05.setTextColor(getResources().getColor(R.color.black_0e1317));
			} else {
				((ImageView) findViewById(R.id.iv_award_bg_05)).setImageResource(R.drawable.bg_requestfriend_redbook_unopen);
				tv_price05.setTextColor(getResources().getColor(R.color.white_ffffff));
				tv_unit05.setTextColor(getResources().getColor(R.color.white_ffffff));
			}
		case 4:
			TextView tv_price04 = (TextView) findViewById(R.id.iv_award_price_04);
			tv_price04.setText(itmeList.get(3).getPrice());
			TextView tv_unit04 = (TextView) findViewById(R.id.iv_award_priceHint_04);
			tv_unit04.setText(itmeList.get(3).getValueUnit());
			TextView tv_desc04 = (TextView) findViewById(R.id.iv_award_friendHint_04);
			tv_desc04.setText(itmeList.get(3).getValueHint());
			if (itmeList.get(3).getIs_open() == 1) {
				((ImageView) findViewById(R.id.iv_award_bg_04)).setImageResource(R.drawable.bg_requestfriend_redbook_open);
				tv_price04.setTextColor(getResources().getColor(R.color.black_0e1317));
				tv_unit04.setTextColor(getResources().getColor(R.color.black_0e1317));
			} else {
				((ImageView) findViewById(R.id.iv_award_bg_04)).setImageResource(R.drawable.bg_requestfriend_redbook_unopen);
				tv_price04.setTextColor(getResources().getColor(R.color.white_ffffff));
				tv_unit04.setTextColor(getResources().getColor(R.color.white_ffffff));
			}
		case 3:
			TextView tv_price03 = (TextView) findViewById(R.id.iv_award_price_03);
			tv_price03.setText(itmeList.get(2).getPrice());
			TextView tv_unit03 = (TextView) findViewById(R.id.iv_award_priceHint_03);
			tv_unit03.setText(itmeList.get(2).getValueUnit());
			TextView tv_desc03 = (TextView) findViewById(R.id.iv_award_friendHint_03);
			tv_desc03.setText(itmeList.get(2).getValueHint());
			if (itmeList.get(2).getIs_open() == 1) {
				((ImageView) findViewById(R.id.iv_award_bg_03)).setImageResource(R.drawable.bg_requestfriend_redbook_open);
				tv_price03.setTextColor(getResources().getColor(R.color.black_0e1317));
				tv_unit03.setTextColor(getResources().getColor(R.color.black_0e1317));
			} else {
				((ImageView) findViewById(R.id.iv_award_bg_03)).setImageResource(R.drawable.bg_requestfriend_redbook_unopen);
				tv_price03.setTextColor(getResources().getColor(R.color.white_ffffff));
				tv_unit03.setTextColor(getResources().getColor(R.color.white_ffffff));
			}
		case 2:
			TextView tv_price02 = (TextView) findViewById(R.id.iv_award_price_02);
			tv_price02.setText(itmeList.get(1).getPrice());
			TextView tv_unit02 = (TextView) findViewById(R.id.iv_award_priceHint_02);
			tv_unit02.setText(itmeList.get(1).getValueUnit());
			TextView tv_desc02 = (TextView) findViewById(R.id.iv_award_friendHint_02);
			tv_desc02.setText(itmeList.get(1).getValueHint());
			if (itmeList.get(1).getIs_open() == 1) {
				((ImageView) findViewById(R.id.iv_award_bg_02)).setImageResource(R.drawable.bg_requestfriend_redbook_open);
				tv_price02.setTextColor(getResources().getColor(R.color.black_0e1317));
				tv_unit02.setTextColor(getResources().getColor(R.color.black_0e1317));
			} else {
				((ImageView) findViewById(R.id.iv_award_bg_02)).setImageResource(R.drawable.bg_requestfriend_redbook_unopen);
				tv_price02.setTextColor(getResources().getColor(R.color.white_ffffff));
				tv_unit02.setTextColor(getResources().getColor(R.color.white_ffffff));
			}
		case 1:
			TextView tv_price01 = (TextView) findViewById(R.id.iv_award_price_01);
			tv_price01.setText(itmeList.get(0).getPrice());
			TextView tv_unit01 = (TextView) findViewById(R.id.iv_award_priceHint_01);
			tv_unit01.setText(itmeList.get(0).getValueUnit());
			TextView tv_desc01 = (TextView) findViewById(R.id.iv_award_friendHint_01);
			tv_desc01.setText(itmeList.get(0).getValueHint());
			if (itmeList.get(0).getIs_open() == 1) {
				((ImageView) findViewById(R.id.iv_award_bg_01)).setImageResource(R.drawable.bg_requestfriend_redbook_open);
				tv_price01.setTextColor(getResources().getColor(R.color.black_0e1317));
				tv_unit01.setTextColor(getResources().getColor(R.color.black_0e1317));
			} else {
				((ImageView) findViewById(R.id.iv_award_bg_01)).setImageResource(R.drawable.bg_requestfriend_redbook_unopen);
				tv_price01.setTextColor(getResources().getColor(R.color.white_ffffff));
				tv_unit01.setTextColor(getResources().getColor(R.color.white_ffffff));
			}
			break;
		}
	}

	/**
	 * 解析json数据
	 * @param jsonString
	 */
	private void getDataFromJson(String jsonString) {
		// The three result lists are cleared before the arrays are parsed and then appended to.
		JSONObject mainDataJson;
		try {
			// Any missing or invalid field in this block returns before the lists are cleared, so
			// the lists and share links from the previous load stay in place.
			mainDataJson = new JSONObject(jsonString).getJSONObject("data");

			((TextView) findViewById(R.id.tv_friend_finish)).setText(mainDataJson.getString("effective_friends_num"));
			((TextView) findViewById(R.id.tv_friend_unfinish)).setText(mainDataJson.getString("not_effective_friends_num"));
			((TextView) findViewById(R.id.tv_getMoneyNum)).setText("￥" + mainDataJson.getString("hasbeen_get_cash"));

			requestFriendUrl = mainDataJson.getString("invitation_url");
			requestRuleUrl = mainDataJson.getString("invitationrules");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		awardItmeList.clear();
		cashIncomeList.clear();
		goldIncomeList.clear();

		try {
			// Each array is parsed in its own try block. If an entry is malformed, that array
			// stops at that entry and keeps the items added before it, while the other arrays are
			// still parsed.
			JSONArray itmeArray = mainDataJson.getJSONArray("invite_friends_config_list");
			for (int i = 0; i < itmeArray.length(); i++) {
				JSONObject itmeJson = itmeArray.getJSONObject(i);

				InviteFriendsAwardItme itme = new InviteFriendsAwardItme();
				itme.setPrice(itmeJson.getString("total_value"));
				itme.setValueUnit(itmeJson.getString("total_value_unit"));
				itme.setValueHint(itmeJson.getString("desc"));
				// getInt throws when is_open is missing or not a number, which ends this array at
				// that entry.
				itme.setIs_open(itmeJson.getInt("is_open"));

				awardItmeList.add(itme);
			}
		} catch (Exception e) {
		}

		try {
			JSONArray cashArray = mainDataJson.getJSONArray("invite_cash_income");
			for (int i = 0; i < cashArray.length(); i++) {
				JSONObject data = cashArray.getJSONObject(i);
				InviteCashIncome item = new InviteCashIncome();
				item.setUsername(data.getString("username"));
				item.setRelationship(data.getString("relationship"));
				item.setCash(data.getString("cash"));

				cashIncomeList.add(item);
			}
		} catch (Exception e) {
		}

		try {
			JSONArray goldArray = mainDataJson.getJSONArray("invite_gold_income");
			for (int i = 0; i < goldArray.length(); i++) {
				JSONObject data = goldArray.getJSONObject(i);
				InviteGoldIncome item = new InviteGoldIncome();
				item.setUsername(data.getString("username"));
				item.setRelationship(data.getString("relationship"));
				item.setGold(data.getString("gold"));

				goldIncomeList.add(item);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		// Runs for a completed share on any of the four platforms and sends the fixed task code
		// 13. Failed or cancelled shares report nothing, because the two methods below are empty.
		AppApplication.completeTaskToServer(13);
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {

	}

	@Override
	public void onCancel(Platform platform, int i) {

	}
}
