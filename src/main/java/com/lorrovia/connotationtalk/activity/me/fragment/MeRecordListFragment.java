package com.lorrovia.connotationtalk.activity.me.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrovia.connotationtalk.R;
import com.alvavia.cointrade.application.AppApplication;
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

/** 我的记录页面的列表：各Tab只在接口、显示字段和空数据提示上不同 */
public class MeRecordListFragment extends Fragment implements HttpRequestUtil.HttpRequestResultInterface {

	private String listUrl;		//列表接口
	private String showField;	//列表项显示的字段
	private String noDataText;	//无数据提示
	private OkHttpRequestUtil httpRequestUtil = new OkHttpRequestUtil(this);
	private EasyLayerFrameLayout easyLayout_main;
	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> listAdapter;

	public MeRecordListFragment(String listUrl, String showField, String noDataText) {
		this.listUrl = listUrl;
		this.showField = showField;
		this.noDataText = noDataText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_merecord_list, container, false);
		easyLayout_main = (EasyLayerFrameLayout) view.findViewById(R.id.easyLayout_main);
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
		easyLayout_main.setNoDataShowView(0, noDataText);
		listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, itemList);
		((ListView) view.findViewById(R.id.lv_main)).setAdapter(listAdapter);
		getData();
		return view;
	}

	/** 从服务器获取第一页数据 */
	private void getData() {
		easyLayout_main.showLoadingView();
		ArrayMap<String, Object> params = new ArrayMap<String, Object>(4);
		params.put("token", AppApplication.consumer.getToken());
		params.put("device", 2);
		params.put("page", 1);
		params.put("pagesize", 1000);
		httpRequestUtil.submitHttpRequest_PostRequest(listUrl, params);
	}

	@Override
	public void requestSucceedResult(String requestCode, String requestUrl, String json_data) {
		if (getActivity() == null) {
			return;
		}
		if (JsonUtil.getRequestCode(getActivity(), json_data) != 200) {
			OwerToastShow.show(JsonUtil.getRequestMessageHint(json_data));
			easyLayout_main.showGetDataErrorView();
		} else if (requestUrl.contains(listUrl)) {
			itemList.clear();
			try {
				JSONArray array = new JSONObject(json_data).getJSONObject("data").getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					itemList.add(array.getJSONObject(i).getString(showField));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			listAdapter.notifyDataSetChanged();
			if (itemList.isEmpty()) {
				easyLayout_main.showNoDataView();
			} else {
				easyLayout_main.showNormalView();
			}
		}
	}

	@Override
	public void requestFailureMessage(String requestCode, String requestUrl, RequestFailureCode failureCode) {
		if (getActivity() == null) {
			return;
		}
		BasicUtil.showRequestErrorHintMessage(failureCode);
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
