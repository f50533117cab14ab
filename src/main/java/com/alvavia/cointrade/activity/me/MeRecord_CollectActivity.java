/*
 * Lists the ads the user has collected. One request for page 1 with a page size of 1000 is sent on
 * every resume and fills a ListView through FirstPage_ADAdapter. A tap on an item opens
 * AdDetailsActivity with that item's AdMessage. Replies arrive through requestSucceedResult and
 * requestFailureMessage, which switch the EasyLayerFrameLayout between the normal, no-data and
 * error views.
 */
package com.alvavia.cointrade.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.activity.details.AdDetailsActivity;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.adapter.FirstPage_ADAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdMessage;
import com.alvavia.cointrade.bean.AdTag;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeRecord_CollectActivity extends BasicActivity implements View.OnClickListener,HttpRequestUtil.HttpRequestResultInterface, AdapterItemOnClickListener{
	
	/**
	 * Only endpoint used here; requestSucceedResult matches replies against it.
	 */
	private String getMyCollectUrl="/Dapi/User/collect";
	
	private OkHttpRequestUtil httpRequestUtil=new OkHttpRequestUtil(this);
	
	private ListView lv_main;
	private EasyLayerFrameLayout easyLayout_main;
	
	/**
	 * The adapter holds this same list, so results are copied into it and the adapter is notified,
	 * rather than the list being replaced.
	 */
	private List<AdMessage> collectList=new ArrayList<AdMessage>();
	private FirstPage_ADAdapter adAdapter;

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_merecord_mecollect);
		
		init();
		// The second argument is null. Item taps return through onAdapterItemOnClick.
		adAdapter=new FirstPage_ADAdapter(collectList, null, this, this);
		lv_main.setAdapter(adAdapter);
	}

    /** 
     * <h3>Description</h3><h4>Function</h4>
     * 初始化控件
     * */
	private void init() {
		
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		
		lv_main = (ListView) findViewById(R.id.lv_main);
		easyLayout_main = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
		
		// Both retry views send the same request again. No loading view is shown first.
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
		easyLayout_main.setNoDataShowView(0, "收藏空空如也...");
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btn_topTitleBack:
			finish();
			break;
		}
		
	}
	

    /** 
     * <h3>Description</h3><h4>Function</h4>
     * 从服务器获取数据
     * */
	private void getData() {
		
		final ArrayMap<String, Object> params = new ArrayMap<String, Object>(5);
		params.put("token", AppApplication.consumer.getToken());
		params.put("device", 2);
		// A single page of up to 1000 items is requested, so no further pages are ever loaded.
		params.put("page", 1);
		params.put("pagesize", 1000);
		httpRequestUtil.submitHttpRequest_PostRequest(getMyCollectUrl, params);
	}

	@Override
	public void onAdapterItemOnClick(int Action, int position) {
		
		switch (Action) {
		case 0:
			
			Intent intent=new Intent();
			intent.setClass(this, AdDetailsActivity.class);
			// Action 0 opens the details screen with the tapped AdMessage as the "adMessage"
			// extra. Action 1 is ignored.
			intent.putExtra("adMessage", collectList.get(position));
			startActivity(intent);
			
			break;

		case 1:
			break;
		}
	}

	@Override
	public void requestSucceedResult(String Type, String ReqURL, String Result) {
		
		if (JsonUtil.getRequestCode(this, Result) == 200) {
			
			//获取我的收藏信息
			if (ReqURL.contains(getMyCollectUrl)) {
				
				ArrayList<AdMessage> ll = getAdMessageListFromJson(Result);
				// The parser never returns null. A parse failure yields an empty or partial list,
				// so it shows either the no-data view or the items read before the failure, never
				// the data-error view.
				if (ll == null || ll.isEmpty()) {
					
					easyLayout_main.showNoDataView();
				} else {
					
					easyLayout_main.showNormalView();
					collectList.clear();
					collectList.addAll(ll);
					adAdapter.notifyDataSetChanged();
				}
			}
			
		} else {
			
			OwerToastShow.show(JsonUtil.getRequestMessageHint(Result));
			// A non-200 reply replaces the screen with the data-error view even when items are
			// already listed.
			easyLayout_main.showGetDataErrorView();
		}
	}

	@Override
	public void requestFailureMessage(String Type, String ReqURL, RequestFailureCode code) {
		
		BasicUtil.showRequestErrorHintMessage(code);
		
		// Unlike a data reply, a transport failure always replaces the list with an error view. A
		// connection failure gets the network view and other codes get the data-error view.
		switch (code) {

			case NETWORK_CONNECT_FAILURE:
				
				easyLayout_main.showNetWorkErrorView();
				break;
			default:
				
				easyLayout_main.showGetDataErrorView();
		}
	}
	
	/**
     * <h3>Description</h3><h4>Function</h4>
     * 获取数据
     * ********/
	private ArrayList<AdMessage> getAdMessageListFromJson(String Json) {
    	
    	// Starts non-null and is never reset. Items added before an exception are kept and
    	// returned.
    	ArrayList<AdMessage> data = new ArrayList<>();
    	
    	try {
    		
    		JSONObject json = new JSONObject(Json);
    		JSONArray array=json.getJSONObject("data").getJSONArray("list");
    		
    		int count = array.length();
    		for (int i = 0; i < count; i++) {
    			
    			JSONObject object = array.getJSONObject(i);
    			AdMessage info = new AdMessage();
    			info.setId(object.getInt("id"));
    			info.setCid(object.getInt("cid"));
    			info.setTitle(object.getString("title"));
    			// The server's "seconds" becomes the duration, and "content" becomes the video
    			// URL.
    			info.setDuration(object.getInt("seconds"));
    			info.setImages(object.getString("image"));
    			info.setVideoUrl(object.getString("content"));
    			
    			//标签
    			try {
    				
    				ArrayList<AdTag> tagList=new ArrayList<>();
    				JSONArray tag_listArray = object.getJSONArray("tag_list");
    				int tag_listCount = tag_listArray.length();
    				
    				for (int j = 0; j < tag_listCount; j++) {
    					
    					// Only the first three tags are kept. Later entries are looped over but
    					// skipped.
    					if (j < 3) {
    						
    						JSONObject tag_listObject = tag_listArray.getJSONObject(j);
    						AdTag adTag=new AdTag();
							adTag.setId(tag_listObject.getString("id"));
							adTag.setName(tag_listObject.getString("name"));
							adTag.setIs_click(tag_listObject.getInt("is_click"));
							tagList.add(adTag);
						}
					}
					info.setTagList(tagList);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
    			data.add(info);
    			
    		}
    	} catch (Exception e) {
    		
    		e.printStackTrace();
    	}
    	
    	return data;
    }
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again on every resume. This is also the first load, since onCreateView sends no
		// request.
		getData();
	}
}
