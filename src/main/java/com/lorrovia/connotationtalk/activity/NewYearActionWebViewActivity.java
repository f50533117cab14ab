/*
 * Hosts a campaign H5 page in a WebView and lets the page drive native UI through a JavaScript
 * bridge named "ConnotationTalk". The page URL, the invite link and the face-to-face invite URL
 * arrive as Intent extras in onCreateView and are read before the WebView loads. Script calls
 * arrive off the main thread, so the bridge hands UI work to shareHandler or runOnUiThread. Its
 * share-bar toggle shows or hides a bottom bar whose three buttons open the face-to-face invite
 * page or share requestFriendUrl through ShareSDK to Wechat or QQ, with this activity receiving
 * the share result.
 */
package com.lorrovia.connotationtalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.activity.login.WeixinLoginActivity;
import com.lorrovia.connotationtalk.activity.me.MePage_RequestFriendActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.util.OwerToastShow;
import com.alvavia.cointrade.activity.PublicWebViewActivity;

import java.util.HashMap;

public class NewYearActionWebViewActivity extends BasicActivity implements View.OnClickListener, PlatformActionListener {

	private WebView webView;
	private String h5Url, requestFriendUrl, faceInviteUrl;

	/**
	 * Created on the main thread during field initialisation, so it is bound to the main looper. A
	 * what of 1000 shows the share bar and 1001 hides it, which lets controlShareViewShow, called
	 * from the bridge thread, change views on the right thread; any other what value is ignored.
	 */
	private Handler shareHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1000:
					findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
					break;
				case 1001:
					findViewById(R.id.layout_share).setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * The extras must be read before initWebView, because it loads h5Url straight away. initViews
	 * must run first, since initWebView uses the webView it finds. A missing extra leaves its
	 * field null.
	 */
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_newyearactionwebview);
		Intent intent = getIntent();
		h5Url = intent.getStringExtra("h5_url");
		requestFriendUrl = intent.getStringExtra("requestFriendUrl");//请求好友的链接
		faceInviteUrl = intent.getStringExtra("face_invite_url");
		initViews();
		initWebView();
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.webView);

		findViewById(R.id.layout_qrRequest).setOnClickListener(this);
		findViewById(R.id.layout_winxinRequest).setOnClickListener(this);
		findViewById(R.id.layout_qqRequest).setOnClickListener(this);
	}

	/**
	 * Settings are applied before loadUrl so the first load already uses them. Script must be
	 * enabled for the bridge object registered here to be reachable from the page.
	 */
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
		//JavaScript与Android交互
		webView.addJavascriptInterface(new JsInterface(), "ConnotationTalk");

		// 设置新窗口可打开
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		String dir = getCacheDir().getAbsolutePath() + "/webViewCache ";
		webSetting.setDatabaseEnabled(true);// 开启DatabaseStorage API
		webSetting.setDatabasePath(dir);
		webSetting.setAppCachePath(dir);
		webSetting.setGeolocationEnabled(true);

		webView.loadUrl(h5Url);
	}

	/**
	 * Both share branches do nothing when requestFriendUrl is empty or missing, so no share sheet
	 * opens without an invite link. Wechat gets a SHARE_WEBPAGE share, while QQ gets the link both
	 * as title URL and as URL; both attach logo.png from the app image cache directory.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_qrRequest:
			openFaceInvitePage();
			break;
		case R.id.layout_winxinRequest:
			if (!TextUtils.isEmpty(requestFriendUrl)) {
				Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
				Platform.ShareParams sp1 = new Platform.ShareParams();
				weixin.setPlatformActionListener(this);
				sp1.setShareType(Platform.SHARE_WEBPAGE);
				sp1.setTitle("你的好友送你一份现金红包");
				sp1.setText("注册就送1元现金,邀请好友还奖励8`12元,和我一起躺着赚钱...");
				sp1.setImagePath(AppApplication.imageCacheDir + "logo.png");
				sp1.setUrl(requestFriendUrl);
				weixin.share(sp1);
			}
			break;
		case R.id.layout_qqRequest:
			if (!TextUtils.isEmpty(requestFriendUrl)) {
				Platform weixin = ShareSDK.getPlatform(QQ.NAME);
				Platform.ShareParams sp1 = new Platform.ShareParams();
				weixin.setPlatformActionListener(this);
				sp1.setTitleUrl(requestFriendUrl);
				sp1.setTitle("你的好友送你一份现金红包");
				sp1.setText("注册就送1元现金,邀请好友还奖励8`12元,和我一起躺着赚钱...");
				sp1.setImagePath(AppApplication.imageCacheDir + "logo.png");
				sp1.setUrl(requestFriendUrl);
				weixin.share(sp1);
			}
			break;
		}
	}

	/**
	 * Back first walks back through the page history; only when there is none left does it close
	 * the activity.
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

	private void openFaceInvitePage() {
		Intent intent = new Intent();
		intent.setClass(this, PublicWebViewActivity.class);
		intent.putExtra("title", "面对面扫码");
		intent.putExtra("url", faceInviteUrl);
		startActivity(intent);
	}

	/**
	 * Clears history and cache before destroying the view, then nulls the field so nothing later
	 * touches a destroyed WebView.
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

	/**
	 * Exposed to page script as ConnotationTalk. Only methods annotated with JavascriptInterface
	 * are callable, and they run on a WebView background thread, not the UI thread.
	 */
	public class JsInterface{

		@JavascriptInterface
		public void goBackFinishActivity(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewYearActionWebViewActivity.this.finish();
				}
			});
		}

		@JavascriptInterface
		public void goNativeRequestFriendPage(){
			// A consumer id of 0 is treated as not signed in, so the user goes to the login screen
			// with requestCode 20 instead of the invite-friend page.
			if (AppApplication.consumer.getId() == 0) {//先登录，才到此页面
				Intent intent = new Intent();
				intent.setClass(NewYearActionWebViewActivity.this, WeixinLoginActivity.class);
				intent.putExtra("requestCode", 20);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(NewYearActionWebViewActivity.this, MePage_RequestFriendActivity.class);
				startActivity(intent);
			}
		}

		/**控制底部分享栏的显示*/
		@JavascriptInterface
		public void controlShareViewShow(boolean showedFlag){
			if (shareHandler != null){
				// True posts 1000 to show the bar and false posts 1001 to hide it; the view change
				// happens later on the main thread.
				if (showedFlag){
					shareHandler.sendEmptyMessage(1000);
				}else {
					shareHandler.sendEmptyMessage(1001);
				}
			}
		}

	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
	}

	/**
	 * A failed share shows a toast; completion and cancel are handled silently.
	 */
	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		OwerToastShow.show("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int i) {
	}
}
