/*
 * Shows any URL in a WebView with an optional title bar, driven entirely by the Intent extras
 * "url", "title", "into_from" and "needTitleBar". onCreateContent reads the extras, then initViews
 * hides or titles the bar and finds the WebView, and initWebView configures it and loads the URL.
 * The title-bar back button closes the screen, while the hardware back key first steps back
 * through page history.
 */
package com.lorrovia.connotationtalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.util.ToastUtils;

public class PublicWebViewActivity extends BaseActivity implements View.OnClickListener{
	private WebView webView;
	private String url,title,intoFrom;
	private boolean needTitleBar;

	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_public_webview);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// An empty URL only shows a toast; setup continues and loadUrl still runs with that value.
		if (TextUtils.isEmpty(url)) {
			ToastUtils.show("请求链接无效!");
		}
		title = intent.getStringExtra("title");
		intoFrom = intent.getStringExtra("into_from");
		// Defaults to true, so the bar is shown unless the caller passes false.
		needTitleBar = intent.getBooleanExtra("needTitleBar",true);
		initViews();
		initWebView();
	}

	private void initViews() {
		if (!needTitleBar){
			findViewById(R.id.layout_title_web).setVisibility(View.GONE);
		}

		// Without a title extra the layout's own title text stays.
		if (!TextUtils.isEmpty(title)) {
			((TextView)findViewById(R.id.tv_topTitle)).setText(title);
		}

		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
	}

	private void initWebView() {
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.requestFocus();
		WebSettings webSetting = webView.getSettings();
		// 为了适配手机屏幕，所以设置为true
		webSetting.setUseWideViewPort(true);
		// 缩放至屏幕的大小
		webSetting.setLoadWithOverviewMode(true);

		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);

		// 设置新窗口可打开
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		String dir = getCacheDir().getAbsolutePath() + "/webViewCache ";
		webSetting.setDatabaseEnabled(true);// 开启DatabaseStorage API
		webSetting.setDatabasePath(dir);
		webSetting.setAppCachePath(dir);
		webSetting.setGeolocationEnabled(true);

		webView.loadUrl(url);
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
	 * Back steps through page history first and closes the activity only when there is nothing to
	 * go back to.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断手机的返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears history and cache before destroying the WebView; nulling the field keeps later code
	 * from using a destroyed view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.destroy();
			webView = null;
		}
	}
}
