/*
 * Loads a fixed upload test page from BasicUtil.WEBSERVER_URL_FRONT and lets its file inputs pick
 * a file from the device. When the page asks for a file, FileChooserClient stores the WebView's
 * callback and starts a system content chooser with request code 1. onActivityResult then turns
 * the picked content URI into a file path via FileUtils, wraps it as a file URI and hands it back
 * through the stored callback. Both callback fields are cleared after each result, so a callback
 * is answered at most once per request.
 */
package com.lorrovia.connotationtalk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorrovia.connotationtalk.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.util.BasicUtil;
import com.lorrovia.connotationtalk.util.FileUtils;

import java.io.File;

public class TestActivity extends BasicActivity implements View.OnClickListener{
	private WebView webView;
	/**
	 * Created with this activity as host, so the chooser is launched from this activity and its
	 * result comes back to this activity's onActivityResult.
	 */
	public FileChooserClient fileChooserClient = new FileChooserClient(this);

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_public_webview);
		initViews();
		initWebView();
	}

	private void initViews() {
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
		// Without this chrome client, file inputs in the page would get no chooser.
		webView.setWebChromeClient(fileChooserClient);
		String dir = getCacheDir().getAbsolutePath() + "/webViewCache ";
		webSetting.setDatabaseEnabled(true);// 开启DatabaseStorage API
		webSetting.setDatabasePath(dir);
		webSetting.setAppCachePath(dir);
		webSetting.setGeolocationEnabled(true);

		webView.loadUrl(BasicUtil.WEBSERVER_URL_FRONT + "uploadimg1.html");
	}


	public class FileChooserClient extends WebChromeClient {
		Activity hostActivity;
		public ValueCallback<Uri> uploadMessage;
		public ValueCallback<Uri[]> uploadMessageLollipop;

		public FileChooserClient(Activity activity) {
			hostActivity = activity;
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			uploadMessageLollipop = filePathCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			hostActivity.startActivityForResult(
					Intent.createChooser(intent, "File Chooser"), 1);
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 must match the one passed to startActivityForResult. A cancelled pick or
		// missing data yields null, which is still passed on so the page stops waiting. Example:
		// the user picks a file, resultCode is RESULT_OK, data.getData gives a content URI,
		// FileUtils maps it to a path, and uploadMessageLollipop receives an array holding that
		// one file URI.
		if (requestCode == 1) {
			if (null != fileChooserClient.uploadMessage) {
				Uri result = data == null || resultCode != Activity.RESULT_OK ? null
						: data.getData();
				if (result != null) {
					String path = FileUtils.getPath(getApplicationContext(),
							result);
					Uri uri = Uri.fromFile(new File(path));
					fileChooserClient.uploadMessage.onReceiveValue(uri);

				} else {
					fileChooserClient.uploadMessage.onReceiveValue(null);
				}
			}
			if (null != fileChooserClient.uploadMessageLollipop) {
				Uri result = data == null || resultCode != Activity.RESULT_OK ? null
						: data.getData();
				if (result != null) {
					String path = FileUtils.getPath(getApplicationContext(),
							result);
					Uri uri = Uri.fromFile(new File(path));
					fileChooserClient.uploadMessageLollipop.onReceiveValue(new Uri[] { uri });
				} else {
					fileChooserClient.uploadMessageLollipop.onReceiveValue(null);
				}
			}
			// Cleared even when nothing was picked, so a stale callback is never answered again on
			// a later request.
			fileChooserClient.uploadMessage = null;
			fileChooserClient.uploadMessageLollipop = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_topTitleBack:
				finish();
				break;
		}
	}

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
	 * Clears history and cache before destroying the WebView, then nulls the field so nothing
	 * later uses a destroyed view.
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
