/*
 * Lets the user find ads either by typing a keyword or by tapping one of the hot tags fetched when
 * the screen opens. On create it posts a hot-tag request. Both that request and the search request
 * answer through requestSucceedResult or requestFailureMessage, which tell them apart by URL and
 * switch the EasyLayerFrameLayout between its loading, normal, no-data and error views. Hot tags
 * fill tagList and are laid out in up to three rows. Search results fill adList, which the list
 * adapter shows, and tapping an entry opens AdDetailsActivity. The search button toggles: with no
 * results shown it searches, otherwise it clears the results and returns to the tag panel.
 */
package com.alvavia.cointrade.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvavia.cointrade.R;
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
import com.alvavia.cointrade.util.DensityUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchAdActivity extends BasicActivity implements View.OnClickListener, AdapterItemOnClickListener, HttpRequestUtil.HttpRequestResultInterface {
	private ListView lv_main;
	private LinearLayout layout_tag01;  //标签第一行
	private LinearLayout layout_tag02;  //标签第二行
	private LinearLayout layout_tag03;  //标签第三行
	private EditText et_key;  //搜索关键字
	/**
	 * Backs adAdapter in place: it is cleared and refilled, never replaced, so
	 * notifyDataSetChanged is enough to refresh the list. Whether it is empty also decides what
	 * the search button does.
	 */
	private ArrayList<AdMessage> adList;
	/**
	 * Hot tags from the last successful tag request; each tag button stores its index into this
	 * list, so the list must match the buttons laid out from it.
	 */
	private ArrayList<AdTag> tagList;
	private FirstPage_ADAdapter adAdapter;
	
	/**
	 * Pixel width a tag row may reach before the next tag moves to the following row; it is set in
	 * ShowMoreTagView.
	 */
	private int tagShowWidth;

	private InputMethodManager inputManager;
	//网络请求地址
	private String getHotTagUrl = "/Dapi/Index/getTags";
	private String getSearchUrl = "/Dapi/Index/index";
	private OkHttpRequestUtil httpRequestUtil;
	private EasyLayerFrameLayout easyLayout_main;
	
	/**
	 * Built in the constructor so the request helper and both lists exist before onCreateView; the
	 * activity itself is the result callback.
	 */
	public SearchAdActivity(){
		httpRequestUtil = new OkHttpRequestUtil(this);
		adList = new ArrayList<AdMessage>();
		tagList = new ArrayList<AdTag>();
	}
	
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchad);
		// init must run first, because the adapter is attached to lv_main and getData shows the
		// loading view on easyLayout_main, and both are looked up there.
		init();
		
		adAdapter = new FirstPage_ADAdapter(adList, null, this, this);
		lv_main.setAdapter(adAdapter);
		
		getData();
	}

	//初始化控件
	private void init(){
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		et_key = (EditText) findViewById(R.id.et_key);
		
		easyLayout_main = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
		easyLayout_main.setNoDataShowView(R.drawable.icon_search_nodata, "很遗憾,没有匹配的视频");
		// Both retry actions repeat the hot-tag request, not the last search.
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
		
		lv_main = (ListView) findViewById(R.id.lv_main);
		layout_tag01 = (LinearLayout) findViewById(R.id.layout_tag01);
		layout_tag02 = (LinearLayout) findViewById(R.id.layout_tag02);
		layout_tag03 = (LinearLayout) findViewById(R.id.layout_tag03);
	}
	
	//请求数据
	private void getData(){
		easyLayout_main.showLoadingView();
		// Asks for the first page of up to 30 hot tags; the answer arrives in requestSucceedResult
		// under getHotTagUrl.
		ArrayMap<String, Object> map = new ArrayMap<String, Object>(5);
		map.put("token", AppApplication.consumer.getToken());
		map.put("is_hot", 1);
		map.put("page", 1);
		map.put("device", 2);
		map.put("pagesize", 30);
		httpRequestUtil.submitHttpRequest_PostRequest(getHotTagUrl, map);
	}
	
	//搜索关键字数据
	private void getAdBaseOfKey(String keySearch, String tid){
		// Switches from the tag panel to the results panel before the request, so the loading view
		// shows in place of the tags.
		findViewById(R.id.layout_hotTag).setVisibility(View.GONE);
		findViewById(R.id.layout_normal).setVisibility(View.VISIBLE);
		easyLayout_main.showLoadingView();
		
		ArrayMap<String, Object> map = new ArrayMap<String, Object>(5);
		map.put("token", AppApplication.consumer.getToken());
		// A tag id is sent only when there is no keyword. A typed search passes tid as null and a
		// tag tap passes keySearch as null, so each of these callers sends exactly one of the two
		// fields.
		if(TextUtils.isEmpty(keySearch) && !TextUtils.isEmpty(tid)){
			map.put("tag_id", tid);
		}else{
			map.put("keyword", keySearch);
		}
		map.put("cid", 10);
		map.put("device", 2);
		map.put("page", 1);
		// One page of up to 3000 results; no later page is ever requested.
		map.put("pagesize", 3000);
		httpRequestUtil.submitHttpRequest_PostRequest(getSearchUrl, map);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topTitleBack:  //返回
			finish();
			break;

		case R.id.iv_search:  //搜索
			// An empty adList means no results are shown, so the button searches. After a search
			// that found nothing the list stays empty, and a second press searches again rather
			// than resetting.
			if(adList.isEmpty()){
				if(!TextUtils.isEmpty(et_key.getText().toString())){
					getAdBaseOfKey(et_key.getText().toString(),null);
					setInputKeyboardShow(false);
				}else{
					OwerToastShow.show("请输入关键字");
				}
			}else{
				// Otherwise the button acts as a reset: it empties the field and the list and
				// shows the tag panel again, without a new request.
				setInputKeyboardShow(false);
				et_key.setText("");
				adList.clear();
				adAdapter.notifyDataSetChanged();
				findViewById(R.id.layout_hotTag).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_normal).setVisibility(View.GONE);
			}
			break;
		}
	}
	
	//显示标签
	private View getADTagView(int position, AdTag adTag){
		View v = LayoutInflater.from(SearchAdActivity.this).inflate(R.layout.itemview_searchad_taglist, null);
		Button btn_tag = (Button) v.findViewById(R.id.btn_tag);
		//设置标签名字、点击动作事件
		btn_tag.setTag(position);
		btn_tag.setText(adTag.getName());
		btn_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {  //标签的搜索事件
				int position = (Integer) v.getTag();
				// The tag name is put in the box and the cursor moved to its end, but the search
				// itself goes by tag id.
				et_key.setText(tagList.get(position).getName());
				et_key.setSelection(tagList.get(position).getName().length()); 
				
				getAdBaseOfKey(null,tagList.get(position).getId());
			}
		});
		return v;
	}
	//排列标签
	private void ShowMoreTagView(){
		layout_tag01.removeAllViews();
		layout_tag02.removeAllViews();
		layout_tag03.removeAllViews();
		
		// Usable row width is the screen width less 70dp; for example, on a 1080px-wide screen
		// where 70dp is 210px, tags may fill 870px.
		tagShowWidth = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() -  DensityUtil.getPxFromDp(70);
		layout_tag02.setVisibility(View.VISIBLE);
		layout_tag03.setVisibility(View.VISIBLE);
		
		for (int i = 0; i < tagList.size(); i++) {
			View tagView = getADTagView(i, tagList.get(i));
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports the width of the tags
			// already in it. A row takes the new tag while that width is at most tagShowWidth, so
			// a row can end up wider by its last tag. Once all three rows are past the limit the
			// loop stops, and the remaining tags are not shown.
			layout_tag01.measure(0, 0);
			if(layout_tag01.getMeasuredWidth() > tagShowWidth){
				layout_tag02.measure(0, 0);
				if(layout_tag02.getMeasuredWidth() > tagShowWidth){
					layout_tag03.measure(0, 0);
					if(layout_tag03.getMeasuredWidth() > tagShowWidth){
						break;
					}else{
						layout_tag03.addView(tagView);
					}
				}else{
					layout_tag02.addView(tagView);
				}
			}else{
				layout_tag01.addView(tagView);
			}
		}
		
	}
	
	@Override
	public void onAdapterItemOnClick(int dataType, int position) {  //item的点击事件
		// Only type 0, an ad box, is handled; the AdMessage at that position is passed whole to
		// the details screen.
		if(dataType == 0){  //广告框的点击事件
			Intent intent = new Intent();
			intent.setClass(this, AdDetailsActivity.class);
			intent.putExtra("adMessage", adList.get(position));
			startActivity(intent);
		}
	}

	@Override
	public void requestSucceedResult(String requestTag, String requestUrl, String result) {  //成功获取数据后的回调
		// For either request, a code other than 200 ends in a toast with the server message and
		// the data-error view.
		if(JsonUtil.getRequestCode(this, result) == 200){  //请求结果反馈成功
			// Requests are told apart by whether their URL contains the path that was posted.
			if(requestUrl.contains(getHotTagUrl)){  //获取热门标签列表数据
				ArrayList<AdTag> adTagList = getAdTagListFromJson(result);
				// An empty tag list counts as an error here, since the tag panel would have
				// nothing to show.
				if(adTagList == null || adTagList.isEmpty()){  //热门标签数据有误
					easyLayout_main.showGetDataErrorView();
				}else{  //获取热门标签数据成功
					tagList.clear();
					tagList.addAll(adTagList);
					easyLayout_main.showNormalView();
					findViewById(R.id.layout_hotTag).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_normal).setVisibility(View.GONE);
					
					ShowMoreTagView();
				}
				
			}else if(requestUrl.contains(getSearchUrl)){  //搜索列表
				ArrayList<AdMessage> list = getAdMessageListFromJson(result);
				// Old results are cleared first, so a search with no data leaves the list empty
				// with the no-data view on top.
				adList.clear();
				if(list != null && !list.isEmpty()){  //如果有数据
					easyLayout_main.showNormalView();
					adList.addAll(list);
				}else{
					easyLayout_main.showNoDataView();
				}
				adAdapter.notifyDataSetChanged();
			}
		}else{  //请求结果反馈失败
			OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
			easyLayout_main.showGetDataErrorView();
		}
	}

	@Override
	public void requestFailureMessage(String requestTag, String requestUrl, RequestFailureCode failureCode) {  //请求失败后的回调
		// Only a connection failure gets the network-error view; every other failure code shows
		// the data-error view, and both retry through getData.
		BasicUtil.showRequestErrorHintMessage(failureCode);
		switch (failureCode) {
		case NETWORK_CONNECT_FAILURE:  //网络连接失败
			easyLayout_main.showNetWorkErrorView();
			break;
		default:  //其他失败
			easyLayout_main.showGetDataErrorView();
			break;
		}
	}

	//获取标签列表数据
	private ArrayList<AdTag> getAdTagListFromJson(String result){  //从网络请求回来的结果中解析出标签列表
		ArrayList<AdTag> adTagList = null;
		try {
			// The list is created before parsing, so a parse error returns the tags read so far,
			// possibly none, which the caller then treats as an error.
			adTagList = new ArrayList<AdTag>();
			JSONObject js = new JSONObject(result);
			//标签列表
			JSONArray ja_info = js.getJSONObject("data").getJSONArray("list");
			int len = ja_info.length();
			for (int i = 0; i < len; i++) {
				JSONObject j = ja_info.getJSONObject(i);
				AdTag adTag = new AdTag();
				adTag.setId(j.getString("id"));
				adTag.setName(j.getString("name"));
				adTagList.add(adTag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adTagList;
	}

	//获取搜索结果广告列表
	private ArrayList<AdMessage> getAdMessageListFromJson(String result){
		// On a parse error the outer catch returns the ads read before it, so a partly bad reply
		// still shows its leading entries.
		ArrayList<AdMessage> newsList = new ArrayList<AdMessage>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray ja = jsonObject.getJSONArray("data");
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObj = ja.getJSONObject(i);
				AdMessage adMessage = new AdMessage();
				adMessage.setId(jsonObj.getInt("id"));
				adMessage.setCid(jsonObj.getInt("cid"));
				adMessage.setTitle(jsonObj.getString("title"));
				adMessage.setDuration(jsonObj.getInt("seconds"));
				adMessage.setImages(jsonObj.getString("image"));
				adMessage.setVideoUrl(jsonObj.getString("content"));
				// Tag parsing has its own catch: an ad whose tag_list is missing or malformed is
				// still added, just without a tag list set.
				try {
					ArrayList<AdTag> tagList = new ArrayList<AdTag>();
					JSONArray tagArray = jsonObj.getJSONArray("tag_list");
					//最多取前3个标签
					for (int j = 0, tagLen = tagArray.length(); j < tagLen && j < 3; j++) {
						JSONObject tagObj = tagArray.getJSONObject(j);
						AdTag adTag = new AdTag();
						adTag.setId(tagObj.getString("id"));
						adTag.setName(tagObj.getString("name"));
						adTag.setIs_click(tagObj.getInt("is_click"));
						tagList.add(adTag);
					}
					adMessage.setTagList(tagList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				newsList.add(adMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsList;
	}

	//控制输入法键盘的显示隐藏
	public void setInputKeyboardShow(boolean showSoft){
		// The input method service is looked up on first use and kept for later calls.
		if(inputManager == null)
			inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(showSoft){
			et_key.requestFocus();
			inputManager.showSoftInput(et_key, 0);
		}else{
			inputManager.hideSoftInputFromWindow(et_key.getWindowToken(), 0);
		}
	}
}
