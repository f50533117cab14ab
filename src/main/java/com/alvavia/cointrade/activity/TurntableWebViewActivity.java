/*
 * Shows a turntable activity page inside a WebView. The title and whether the title bar shows come
 * from the launching intent, but the page address does not: TuiAMediaUtil is asked for it and
 * answers through getTuiAMediaDataOk or getTuiAMediaDataFail. On success the WebView is configured
 * and loaded, and a message posted 1.5 s later makes the handler call reportMessage. The back key
 * walks the web history first, and onDestroy tears down the WebView and drops any pending message.
 */
package com.alvavia.cointrade.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.TuiAMedia;
import com.alvavia.cointrade.util.OwerToastShow;
import com.alvavia.cointrade.util.TuiAMediaUtil;

/**
  * @类说明：转盘活动的内嵌网页
  */
 public class TurntableWebViewActivity extends BasicActivity implements View.OnClickListener,TuiAMediaUtil.TuiAMediaImpl{
 	
 	private WebView webView;
 	private String title;
	private boolean needTitleBar; //是否需要显示标题，默认为yes
	private String into_from; //进来的方式
	private boolean isFirstIn = true;
	private TuiAMediaUtil tuiAMediaUtil;
	private TuiAMedia tuiAMedia;
	/**
	 * Handles message 0 posted from getTuiAMediaDataOk, rechecking both fields when it runs. Built
	 * with the no-argument constructor, it runs on the looper of the thread that creates the
	 * activity.
	 */
	private  Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (tuiAMedia != null && tuiAMediaUtil != null) {
					tuiAMediaUtil.reportMessage();
				}
			}

		}
	};

 	@Override
 	public void onCreateView(Bundle savedInstanceState) {
 		setContentView(R.layout.activity_public_webview);
 		
 		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		into_from = intent.getStringExtra("into_from");
		// The title bar is shown unless the caller passes false.
		needTitleBar = intent.getBooleanExtra("needTitleBar", true);
		initView();

		tuiAMediaUtil = new TuiAMediaUtil(this, this);
	    // The page can only load after this request answers; until then the WebView stays empty.
	    tuiAMediaUtil.getTuiAUrl();
 	}
 	
 	private void initView(){
		if (!needTitleBar) {
			findViewById(R.id.layout_title_web).setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(title)) {
			((TextView)findViewById(R.id.tv_topTitle)).setText(title); // 标题
		}
		
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
	}
 	
 	private void initData(String url){
 		// 设置不使用缓存
 		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
 		// 获取焦点
 		webView.requestFocus();
 		// 用于设置webview的一些设置，主要是一些开关，可以设置是否支持JS等等
 		WebSettings webSettings = webView.getSettings();
 		webSettings.setUseWideViewPort(true);
 		webSettings.setLoadWithOverviewMode(true);
 		// 将支持JavaScript功能打开
 		webSettings.setJavaScriptEnabled(true); 
 		// 开启DOM存储功能
 		webView.getSettings().setDomStorageEnabled(true);
 		// 允许JS自动打开窗口
 		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
 		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				return true;
			}
		});
 		
 		String cacheDirPath = getCacheDir().getAbsolutePath()+"/webViewCache ";
 		// 开启数据库存储功能
 		webSettings.setDatabaseEnabled(true);
 		// 设置数据库缓存路径
 		webSettings.setDatabasePath(cacheDirPath);
 		// 设置Application Caches缓存目录
 		webSettings.setAppCachePath(cacheDirPath);
 		// 开启地理定位
 		webSettings.setGeolocationEnabled(true);

 		webView.setWebViewClient(new WebViewClient() {
 			@Override
 			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
 				// 证书有误时不继续加载
 				handler.cancel();
 			}

 			@Override
 			public void onPageFinished(WebView view, String url) {
 				super.onPageFinished(view, url);
 				if (isFirstIn) { 
 					isFirstIn = false;
 				}
 				
 				// onDestroy sets webView to null, so a late page-finished callback has to check
 				// it.
 				if (webView != null) {
 					// 加载完页面以后,需要重新设置image的状态
 					if (!webView.getSettings().getLoadsImagesAutomatically()) {
 						webView.getSettings().setLoadsImagesAutomatically(true);
 					}
 				}
 			}

 			@Override
 			public boolean shouldOverrideUrlLoading(WebView view, String url) {
 				// Every branch returns true, so the WebView never loads a URL on its own. Pay
 				// links go to an external VIEW intent, app-launch links go to startAliPayActivity,
 				// http and https are loaded here, and any other scheme is dropped.
 				if (url.startsWith("weixin://wap/pay?")) {
 					Intent intent = new Intent();
 					intent.setAction("android.intent.action.VIEW");
 					Uri content_url = Uri.parse(url);
 					intent.setData(content_url);
 					try {
 						startActivity(intent);
 					} catch (ActivityNotFoundException e) {
 						OwerToastShow.show("调用失败!");
 						e.printStackTrace();
 					}
 					return true;
				} else if (url.contains("platformapi/startapp") || url.contains("wtloginmqq://ptlogin/qlogin?p")) { // 如果链接到系统其它应用
					
					startAliPayActivity(url);
					return true;
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					webView.loadUrl(url);
					return true;
				}
 				return true;
 			}
 		});
 		
 		webView.loadUrl(url);
 	}
 	
 	//激活支付宝
 	private void startAliPayActivity(String uri) {
		Intent intent;
		try {
			// parseUri throws on a malformed intent URI and startActivity throws when nothing can
			// handle the intent; both end in the same toast.
			intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
			// BROWSABLE plus a null component and selector means the parsed intent resolves only
			// like a browser link, never to a component named in the URI.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			startActivity(intent);
		} catch (Exception e) {
			OwerToastShow.show("调用失败!");
			e.printStackTrace();
		}
		
 	}
 	
 	@Override
 	public void onClick(View view) {
 		switch (view.getId()) {
	 		case R.id.btn_topTitleBack: //返回
	 			finish();
	 			break;
 		}
 	}
 	
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) { 
 		// With page history the key steps back. Without it the activity finishes and the event
 		// still goes on to super.
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 			if(webView.canGoBack()) {
 				//返回上一页面
 				webView.goBack();
 				return true;
 			} 
 			finish(); 
 		} 
 		return super.onKeyDown(keyCode, event);
 	}

	@Override
	public void getTuiAMediaDataOk(TuiAMedia tuiAMedia) {
		this.tuiAMedia = tuiAMedia;
		// A null result is handled as a failure and shows the same toast.
		if (tuiAMedia != null) {
			initData(tuiAMedia.getActivityUrl());

			if (handler != null) {
				// Reporting waits 1.5 s after loading starts.
				handler.sendEmptyMessageDelayed(0, 1500);
			}
		}else{
			getTuiAMediaDataFail();
		}
	}

	@Override
	public void getTuiAMediaDataFail() {
		OwerToastShow.show("获取数据失败");
	}
	
	@Override
 	protected void onDestroy() {
 		super.onDestroy();
 		// History and cache are cleared before destroy, and the field is set to null for the
 		// page-finished check.
 		if (webView != null) {
 			webView.clearHistory();
 			webView.clearCache(true);
 			webView.destroy(); 
 			webView = null;
 		}
 		
 		if (handler != null) {
			// Removing every pending message keeps the delayed report from firing after the
			// activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
 	}
 }
