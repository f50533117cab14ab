/*
 * Lists the friends the user has invited, fetched from one endpoint. The "title" intent extra
 * decides whether the unsuccessful or the successful group is shown. onCreateView reads the title
 * before init labels the back button with it, binds the adapter to the shared list, and calls
 * getData. The reply lands in requestSucceedResult or requestFailureMessage, which set the
 * EasyLayerFrameLayout state. The parser uses the same title to choose which JSON array to read,
 * and both error views retry through getData.
 */
package com.alvavia.cointrade.activity.me;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.adapter.me.MyRequestFriendListAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.RequestFriend;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRequestFriendListActivity extends BasicActivity implements OnClickListener, HttpRequestUtil.HttpRequestResultInterface {
	/**
	 * When this is non-empty it labels the back button, and it also selects the JSON array in
	 * getRequestFriendFromJson.
	 */
	private String title;

	private String getMyGoodFriendListUrl = "/Dapi/Task/invite_friends_show2";
	private HttpRequestUtil httpRequestUtil = new HttpRequestUtil(this);

	private EasyLayerFrameLayout easyLayout_main;
	private ListView lv_main;
	private MyRequestFriendListAdapter friendAdapter;
	private ArrayList<RequestFriend> friendList = new ArrayList<>();


	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myrequestfriendlist);

		// This has to be read before init, which puts it on the back button, and before any reply
		// reaches the parser.
		title = getIntent().getStringExtra("title");

		init();

		friendAdapter = new MyRequestFriendListAdapter(friendList,this);
		lv_main.setAdapter(friendAdapter);

		getData();

	}

	private void init() {
		Button btn_topTitleBack = (Button) findViewById(R.id.btn_topTitleBack);
		btn_topTitleBack.setOnClickListener(this);
		if (!TextUtils.isEmpty(title)) {
			btn_topTitleBack.setText(title);
		}
		easyLayout_main = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
		lv_main = (ListView) findViewById(R.id.lv_main);

		//network err and getdata err
		easyLayout_main.setNetWorkErrorView(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		easyLayout_main.setGetDataErrorView(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void getData() {
		easyLayout_main.showLoadingView();

		// Only the token and device type are sent, with no paging, so one reply carries the whole
		// list.
		ArrayMap<String, Object> postParams = new ArrayMap<>(5);
		postParams.put("token", AppApplication.consumer.getToken());
		postParams.put("device", 2);
		httpRequestUtil.submitHttpRequest_PostRequest(getMyGoodFriendListUrl, postParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_topTitleBack:// 返回
				finish();
				break;
		}
	}

	@Override
	public void requestSucceedResult(String tag, String url, String jsonData) {
		int requestCode = JsonUtil.getRequestCode(this, jsonData);
		if (requestCode != 200) {
			OwerToastShow.show(JsonUtil.getRequestMessageHint(jsonData));
			// The URL check limits the error view to friend-list replies, and any other reply
			// shows only the toast.
			if (url.contains(getMyGoodFriendListUrl)){
				easyLayout_main.showGetDataErrorView();
			}
			return;
		}
		if (url.contains(getMyGoodFriendListUrl)) {
			ArrayList<RequestFriend> friends=getRequestFriendFromJson(jsonData);
			// The parser creates its list before anything can throw, so it is not null here. An
			// empty result means either no entries or a failure before the first one.
			if (!friends.isEmpty()){
				easyLayout_main.showNormalView();
				friendList.addAll(friends);
				friendAdapter.notifyDataSetChanged();
			}else {
				easyLayout_main.showNoDataView();
			}
		}
	}

	@Override
	public void requestFailureMessage(String tag, String url, RequestFailureCode Code) {
		BasicUtil.showRequestErrorHintMessage(Code);
		switch (Code) {
			case NETWORK_CONNECT_FAILURE:
				// Both this view and the data-error view in the default branch retry by calling
				// getData.
				easyLayout_main.showNetWorkErrorView();
				break;
			default:
				easyLayout_main.showGetDataErrorView();
				break;
		}
	}

	private ArrayList<RequestFriend> getRequestFriendFromJson(String jsonData) {
		ArrayList<RequestFriend> requestFriendList = null;
		try {
			requestFriendList = new ArrayList<RequestFriend>();
			RequestFriend requestFriend;
			JSONObject jsonObject = new JSONObject(jsonData).getJSONObject("data");
			// Only an exact match reads "not_effective_friends_list", with time and phone. Any
			// other title, including null, reads "effective_friends_list" and also sets
			// is_simulator.
			if ("未成功推荐好友".equals(title)) {
				try {
					JSONArray jsonarr = jsonObject.getJSONArray("not_effective_friends_list");
					for (int i = 0; i < jsonarr.length(); i++) {
						requestFriend = new RequestFriend();
						JSONObject jo = jsonarr.getJSONObject(i);
						requestFriend.setTime(jo.getLong("create_time"));
						requestFriend.setUsername(jo.getString("phone"));
						requestFriendList.add(requestFriend);
					}
				} catch (Exception e) {
					// An error inside either loop keeps the friends already added, so a bad entry
					// cuts the list short instead of emptying it.
					e.printStackTrace();
				}
			} else {
				try {
					JSONArray jsonarr = jsonObject.getJSONArray("effective_friends_list");
					for (int i = 0; i < jsonarr.length(); i++) {
						requestFriend = new RequestFriend();
						JSONObject jo = jsonarr.getJSONObject(i);
						requestFriend.setTime(jo.getLong("create_time"));
						requestFriend.setUsername(jo.getString("phone"));
						requestFriend.setIs_simulator(jo.getInt("is_simulator"));
						requestFriendList.add(requestFriend);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			// This is reached when the body is not JSON or has no "data" object, and the list
			// stays empty.
			e.printStackTrace();
		}
		return requestFriendList;
	}
}
