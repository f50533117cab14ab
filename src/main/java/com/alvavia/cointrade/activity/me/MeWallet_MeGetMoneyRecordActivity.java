/*
 * Shows the signed-in user's withdrawal records in a list, and an EasyLayerFrameLayout switches
 * between the loading, empty, network-error and data-error states. onCreateView binds the adapter
 * to the shared list and then calls getData, which posts the request with this activity as the
 * callback. The reply arrives in requestSucceedResult or requestFailureMessage, and these set the
 * layout state. On success the parsed records are appended to the list that the adapter already
 * holds. Both error views call getData again, so a retry repeats the whole load.
 */
package com.alvavia.cointrade.activity.me;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.adapter.me.MeWallet_MeGetMoneyRecordAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.GetMoneyRecord;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录
 */
public class MeWallet_MeGetMoneyRecordActivity extends BasicActivity
		implements OnClickListener, HttpRequestUtil.HttpRequestResultInterface {
	
	/**
	 * Replies are matched to this relative path with contains, so it must stay a substring of the
	 * URL that the request utility reports back.
	 */
	private final String getWithdrawalUrl = "/Dapi/UserWallet/get_withdrawal_list";
	
	private OkHttpRequestUtil httpRequestUtil = new OkHttpRequestUtil(this);
	
	private EasyLayerFrameLayout easyLayout_main;
	private ListView lv_main;
	private MeWallet_MeGetMoneyRecordAdapter adapter;
	/**
	 * The adapter holds this same list by reference, so records are appended here and then
	 * announced with notifyDataSetChanged.
	 */
	private ArrayList<GetMoneyRecord> list = new ArrayList<>();

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_megetmoneyrecord);

		init();

		// The adapter must be bound before getData runs, because a reply is shown through
		// lv_main's adapter.
		adapter = new MeWallet_MeGetMoneyRecordAdapter(list, this);
		lv_main.setAdapter(adapter);

		getData();
	}

	private void init() {
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		easyLayout_main = (EasyLayerFrameLayout)findViewById(R.id.easyLayout_main);
		lv_main = (ListView) findViewById(R.id.lv_main);

		easyLayout_main.setNoDataShowView(0, "暂无提现记录");

		// Both error views retry through getData, which switches back to the loading view first.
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

		ArrayMap<String, Object> postParams = new ArrayMap<>(3);
		postParams.put("token", AppApplication.consumer.getToken());
		postParams.put("device", 2);
		// Only the first page of up to 200 records is requested, and no later page is fetched.
		postParams.put("page", 1);
		postParams.put("pagesize", 200);

		httpRequestUtil.submitHttpRequest_PostRequest(getWithdrawalUrl, postParams);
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
		// Any code other than 200 shows the server's message as a toast and then the data-error
		// view, whose button retries.
		if (requestCode != 200) {
			OwerToastShow.show(JsonUtil.getRequestMessageHint(jsonData));
			easyLayout_main.showGetDataErrorView();

			return;
		}

		if (url.contains(getWithdrawalUrl)) {
			ArrayList<GetMoneyRecord> getMoneyRecordFromJson = getGetMoneyRecordFromJson(jsonData);
			// An empty result covers both a "list" with no entries and a parse that failed before
			// its first record.
			if (getMoneyRecordFromJson == null || getMoneyRecordFromJson.isEmpty()) {
				easyLayout_main.showNoDataView();
				return;
			}
			
			easyLayout_main.showNormalView();
			list.addAll(getMoneyRecordFromJson);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Network failures get the network-error view, and every other code gets the data-error view.
	 */
	@Override
	public void requestFailureMessage(String tag, String url, RequestFailureCode Code) {

		BasicUtil.showRequestErrorHintMessage(Code);
		switch (Code) {
		case NETWORK_CONNECT_FAILURE:
			easyLayout_main.showNetWorkErrorView();
			break;
		default:
			easyLayout_main.showGetDataErrorView();
			break;
		}
	}
	
	/**
	 * 从Json解析出提现记录对象列表
	 */
	private ArrayList<GetMoneyRecord> getGetMoneyRecordFromJson(String jsonData) {
		// The result holds the records parsed before any exception. A missing "data" or "list"
		// gives an empty list, and a bad field in the third entry keeps the first two.
		ArrayList<GetMoneyRecord> result =null;
		try {
			result = new ArrayList<>();
			
			JSONObject jsonObject =  new JSONObject(jsonData).getJSONObject("data");
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				GetMoneyRecord getMoneyRecord = new GetMoneyRecord();
				getMoneyRecord.setId(jo.getInt("id"));
				getMoneyRecord.setExtract_type(jo.getString("extract_type"));
				getMoneyRecord.setAdd_time(jo.getLong("add_time"));
				getMoneyRecord.setUp_time(jo.getLong("up_time"));
				getMoneyRecord.setStatus(jo.getInt("status"));
				getMoneyRecord.setAmounts(jo.getDouble("amounts"));
				
				result.add(getMoneyRecord);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
