/*
 * Drives the account settings screen: it reports and clears cached files, collects feedback,
 * starts a version check and logs the user out. Clicks are dispatched in onClick. Cache clearing
 * runs on the shared thread pool and reports back through messageHandler, which refreshes the size
 * label on the UI thread. Feedback and logout go out as POST requests through requestHelper. Their
 * replies come back through requestSucceedResult or requestFailureMessage, which tell the two
 * calls apart by URL. loadingDialog is shown before each slow step and dismissed when its result
 * arrives.
 */
package com.alvavia.cointrade.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.db.ConsumerDao;
import com.alvavia.cointrade.db.JsonMessageDao;
import com.alvavia.cointrade.customview.dialog.Public_Hint_ConfirmCancelDialog;
import com.alvavia.cointrade.customview.dialog.TicklingSuggestionDialog;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.FileUtils;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;
import com.alvavia.cointrade.util.VersionUpdateUtil;

import java.io.File;

/**
 * 系统设置
 *
 */
public class SystemSetActivity extends BasicActivity implements View.OnClickListener, TicklingSuggestionDialog.TicklingSuggestionMessageListener, HttpRequestUtil.HttpRequestResultInterface {
	/**
	 * One wait dialog is reused for cleaning, feedback and logout, and its message text is reset
	 * before each show.
	 */
	private ActionWaitDialog loadingDialog;
	//发送反馈
	private String feedbackUrl = "/Dapi/User/feedback";
	//退出
	private String logoutUrl = "/Dapi/Public/logout";
	private Intent intent;
	private OkHttpRequestUtil requestHelper;

	public SystemSetActivity() {
		// The helper is given this activity, which implements
		// HttpRequestUtil.HttpRequestResultInterface; the success and failure callbacks below
		// handle the replies to the requests it sends.
		requestHelper = new OkHttpRequestUtil(this);
	}

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_systemset);
		loadingDialog = new ActionWaitDialog(this, false);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_topTitle)).setText("系统设置");
		findViewById(R.id.layout_clearCache).setOnClickListener(this);//清理缓存
		findViewById(R.id.layout_suggestion).setOnClickListener(this);
		findViewById(R.id.layout_checkVersion).setOnClickListener(this);
		findViewById(R.id.btn_quitLogin).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_cache)).setText(getCacheSize());
		((TextView) findViewById(R.id.tv_version))
				.setText("V" + BasicUtil.getNowVersionName());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_topTitleBack:
			finish();
			break;
		case R.id.layout_clearCache:
			// The dialog stays up until messageHandler receives message 1 from the background task
			// started in clearCache.
			loadingDialog.setDiaLogMessage("正在清理...");
			loadingDialog.show();
			clearCache();
			break;
		case R.id.layout_suggestion:
			TicklingSuggestionDialog feedbackDialog = new TicklingSuggestionDialog(
					this);
			feedbackDialog.setTicklingSuggestionMessageListener(this);
			feedbackDialog.show();
			break;
		case R.id.layout_checkVersion:
			VersionUpdateUtil versionUtils = new VersionUpdateUtil(this);
			versionUtils.startCheckVersion(1);
			break;
		case R.id.btn_quitLogin:
			// An id of 0 is treated as no logged-in user, so the button opens LoginActivity with
			// the requestCode extra 20 instead of logging out.
			if (AppApplication.consumer.getId() == 0) {
				intent = new Intent();
				intent.setClass(SystemSetActivity.this,
						LoginActivity.class);
				intent.putExtra("requestCode", 20);
				startActivity(intent);
			} else {
				final Public_Hint_ConfirmCancelDialog confirmDialog = new Public_Hint_ConfirmCancelDialog(this);
				confirmDialog.setTitle("温馨提示");
				confirmDialog.setContentMessage("确定退出账户?");
				confirmDialog.setContentTextColor(R.color.green_32c6a1);
				confirmDialog.setRightBtnText("确定");
				confirmDialog.setRightBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The confirm dialog is dismissed before logout so only the wait dialog is
						// visible during the request.
						confirmDialog.dismiss();
						logout();
					}
				});
				confirmDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the sizes of the app's external cache folder and AppApplication.imageCacheDir, then
	 * formats the total with FileUtils.formatSize. If either size lookup or the formatting throws,
	 * the label falls back to "0KB" rather than showing a partial sum.
	 */
	private String getCacheSize() {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/" + getPackageName() + "/cache/";
		File dirCache = new File(path);
		File dirImage = new File(AppApplication.imageCacheDir);
		String sizeCache = "0KB";
		try {
			long totalSize = FileUtils.getFolderSize(dirCache);
			totalSize += FileUtils.getFolderSize(dirImage);
			sizeCache = FileUtils.formatSize(totalSize);
		} catch (Exception e) {
		}
		return sizeCache;
	}

	/**
	 * Deletes both cache locations off the UI thread. Any exception is swallowed, so message 1 is
	 * still sent and the wait dialog still gets dismissed.
	 */
	private void clearCache() {
		final String path = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/" + getPackageName() + "/cache/";
		AppApplication.actionThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtils.deleteFolder(path, false);
					FileUtils.deleteFolder(AppApplication.imageCacheDir, false);
				} catch (Exception e) {
				}
				if (messageHandler != null) {
					messageHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * The handler is created on the thread that constructs the activity, so handleMessage runs
	 * there and may touch views. Message 1 ends a cache clear: it dismisses the dialog and
	 * re-measures the folders, so the label shows whatever remains after deletion.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				loadingDialog.dismiss();
				((TextView) findViewById(R.id.tv_cache)).setText(getCacheSize());
			}
		};
	};

	/**
	 * Sends the feedback text with the user's token and device 2; the success toast is shown in
	 * requestSucceedResult.
	 */
	private void sendFeedback(String message) {
		loadingDialog.setDiaLogMessage("请稍等...");
		loadingDialog.show();
		ArrayMap<String, Object> arrayMap = new ArrayMap<>(4);
		arrayMap.put("token", AppApplication.consumer.getToken());
		arrayMap.put("content", message);
		arrayMap.put("device", 2);
		requestHelper.submitHttpRequest_PostRequest(feedbackUrl, arrayMap);
	}

	private void logout() {
		loadingDialog.setDiaLogMessage("请稍等...");
		loadingDialog.show();
		ArrayMap<String, Object> arrayMap = new ArrayMap<>(4);
		arrayMap.put("token", AppApplication.consumer.getToken());
		arrayMap.put("device", 2);
		requestHelper.submitHttpRequest_PostRequest(logoutUrl, arrayMap);
	}

	@Override
	public void requestSucceedResult(String flag, String url, String response) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Any code other than 200 shows the server's message and stops, so neither success branch
		// runs for a rejected request.
		if (JsonUtil.getRequestCode(this, response) != 200) {
			String respMsg = JsonUtil.getRequestMessageHint(response);
			OwerToastShow.show(respMsg);
			return;
		}
		// Replies are matched by URL substring because both requests share these callbacks.
		if (url.contains(feedbackUrl)) {
			OwerToastShow.show("反馈成功");
			return;
		}
		if (url.contains(logoutUrl)) {
			// Local session state is reset before leaving. A blank Consumer replaces the global
			// one and both cached tables are emptied, so the next screen sees no logged-in user.
			AppApplication.consumer = new Consumer();
			ConsumerDao cache = new ConsumerDao(this);
			cache.cleanAllMessage();
			new JsonMessageDao(this).cleanAllMessage();
			// NEW_TASK with CLEAR_TASK drops the existing activities in the task, so back
			// navigation cannot return to screens from the old session.
			intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
	}

	@Override
	public void requestFailureMessage(String flag, String url, RequestFailureCode type) {
		// A network failure only dismisses the dialog and shows a hint for the failure type; no
		// session or cache state is changed.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		BasicUtil.showRequestErrorHintMessage(type);
	}

	@Override
	public void ticklingSuggestion(String feedbackString) {
		// Empty feedback is dropped without a request or a message.
		if (!TextUtils.isEmpty(feedbackString)) {
			sendFeedback(feedbackString);
		}
	}

}
