package com.lorrovia.connotationtalk.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.activity.BaseActivity;
import com.lorrovia.connotationtalk.activity.login.WeixinLoginActivity;
import com.lorrovia.connotationtalk.application.AppApplication;
import com.lorrovia.connotationtalk.bean.UserInfo;
import com.lorrovia.connotationtalk.db.UserCache;
import com.lorrovia.connotationtalk.customview.dialog.ConfirmDialog;
import com.lorrovia.connotationtalk.customview.dialog.FeedbackDialog;
import com.lorrovia.connotationtalk.customview.dialog.LoadingDialog;
import com.lorrovia.connotationtalk.net.ApiClient;
import com.lorrovia.connotationtalk.net.ErrorType;
import com.lorrovia.connotationtalk.net.RequestCallback;
import com.lorrovia.connotationtalk.util.ErrorHandler;
import com.lorrovia.connotationtalk.util.FileUtils;
import com.lorrovia.connotationtalk.util.ResponseUtils;
import com.lorrovia.connotationtalk.util.ToastUtils;
import com.lorrovia.connotationtalk.util.UpdateChecker;

import java.io.File;

/**
 * 系统设置
 *
 */
public class SystemSetActivity extends BaseActivity implements View.OnClickListener, FeedbackDialog.OnFeedbackListener, RequestCallback {
	private LoadingDialog loadingDialog;
	//发送反馈
	private String feedbackUrl = "/Dapi/User/feedback";
	//退出
	private String logoutUrl = "/Dapi/Public/logout";
	private Intent intent;
	private ApiClient requestHelper;

	public SystemSetActivity() {
		requestHelper = new ApiClient(this);
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_systemset);
		loadingDialog = new LoadingDialog(this, false);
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
				.setText("V" + ErrorHandler.getVersionName());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_topTitleBack:
			finish();
			break;
		case R.id.layout_clearCache:
			loadingDialog.setMessage("正在清理...");
			loadingDialog.show();
			clearCache();
			break;
		case R.id.layout_suggestion:
			FeedbackDialog feedbackDialog = new FeedbackDialog(
					this);
			feedbackDialog.setOnFeedbackListener(this);
			feedbackDialog.show();
			break;
		case R.id.layout_checkVersion:
			UpdateChecker versionUtils = new UpdateChecker(this);
			versionUtils.checkVersion(1);
			break;
		case R.id.btn_quitLogin:
			if (AppApplication.userInfo.getUserId() == 0) {
				intent = new Intent();
				intent.setClass(SystemSetActivity.this,
						WeixinLoginActivity.class);
				intent.putExtra("requestCode", 20);
				startActivity(intent);
			} else {
				final ConfirmDialog confirmDialog = new ConfirmDialog(this);
				confirmDialog.setTitleText("温馨提示");
				confirmDialog.setMessage("确定退出账户?");
				confirmDialog.setMessageColor(R.color.green_32c6a1);
				confirmDialog.setConfirmText("确定");
				confirmDialog.setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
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

	private String getCacheSize() {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/" + getPackageName() + "/cache/";
		File dirCache = new File(path);
		File dirImage = new File(AppApplication.imageDirectory);
		String sizeCache = "0KB";
		try {
			long totalSize = FileUtils.getFolderSize(dirCache);
			totalSize += FileUtils.getFolderSize(dirImage);
			sizeCache = FileUtils.formatSize(totalSize);
		} catch (Exception e) {
		}
		return sizeCache;
	}

	private void clearCache() {
		final String path = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/" + getPackageName() + "/cache/";
		AppApplication.threadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtils.deleteFolder(path, false);
					FileUtils.deleteFolder(AppApplication.imageDirectory, false);
				} catch (Exception e) {
				}
				if (messageHandler != null) {
					messageHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				loadingDialog.dismiss();
				((TextView) findViewById(R.id.tv_cache)).setText(getCacheSize());
			}
		};
	};

	private void sendFeedback(String message) {
		loadingDialog.setMessage("请稍等...");
		loadingDialog.show();
		ArrayMap<String, Object> arrayMap = new ArrayMap<>(4);
		arrayMap.put("token", AppApplication.userInfo.getToken());
		arrayMap.put("content", message);
		arrayMap.put("device", 2);
		requestHelper.request(feedbackUrl, arrayMap);
	}

	private void logout() {
		loadingDialog.setMessage("请稍等...");
		loadingDialog.show();
		ArrayMap<String, Object> arrayMap = new ArrayMap<>(4);
		arrayMap.put("token", AppApplication.userInfo.getToken());
		arrayMap.put("device", 2);
		requestHelper.request(logoutUrl, arrayMap);
	}

	@Override
	public void onResponse(String flag, String url, String response) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (ResponseUtils.getCode(this, response) != 200) {
			String respMsg = ResponseUtils.getMessage(response);
			ToastUtils.show(respMsg);
			return;
		}
		if (url.contains(feedbackUrl)) {
			ToastUtils.show("反馈成功");
			return;
		}
		if (url.contains(logoutUrl)) {
			AppApplication.userInfo = new UserInfo();
			UserCache cache = new UserCache(this);
			cache.clear();
			intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(this, WeixinLoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
	}

	@Override
	public void onError(String flag, String url, ErrorType type) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		ErrorHandler.handleError(type);
	}

	@Override
	public void onFeedbackSubmitted(String feedbackString) {
		if (!TextUtils.isEmpty(feedbackString)) {
			sendFeedback(feedbackString);
		}
	}

}
