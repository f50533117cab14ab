/*
 * Checks a server endpoint for a newer app build, prompts the user, downloads the APK and hands it
 * to the system installer. startCheckVersion posts the request through HttpRequestUtil, and the
 * reply arrives in requestSucceedResult, which builds a Version and passes it to
 * showVersionMessage. Accepting the prompt calls startDownLoadAPK, which runs a
 * FileDownLoadRunable on the shared application thread pool. The download callbacks then update
 * the progress dialog and finally call installAPK. The fields version, check_from, versionCode and
 * downLoadRunable carry state between these asynchronous steps, so startCheckVersion has to run
 * before any of the later callbacks.
 */
package com.alvavia.cointrade.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Version;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.customview.dialog.ActionWaitProgressDialog;
import com.alvavia.cointrade.customview.dialog.Public_Hint_ConfirmCancelDialog;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;

import java.io.File;

import org.json.JSONObject;

/**
 * 
 * function：版本升级处理
 */
public class VersionUpdateUtil implements HttpRequestUtil.HttpRequestResultInterface, FileDownLoadRunable.DownLoadFileResultListener {

	/**
	 * Used to build every dialog and to start the install or browser activity.
	 */
	private Context context;

	/**
	 * Relative path; requestSucceedResult matches a response to this check by testing whether the
	 * request URL contains it.
	 */
	private String checkAppCanUpdateUrl = "/Dapi/Version/get_version_control";

	/** 检查进度条 ***/
	private ActionWaitDialog checkDialog;

	/** 更新下载进度条 ***/
	private ActionWaitProgressDialog updateDialog;
	/** 版本更新提示框 **/
	private Public_Hint_ConfirmCancelDialog versionDialog;

	/**
	 * Registers this object as the receiver, so responses come back to requestSucceedResult or
	 * requestFailureMessage.
	 */
	private HttpRequestUtil httpRequestUtil = new HttpRequestUtil(this);
	
	
	/**
	 * Last parsed server answer. startDownLoadAPK reads its type to choose the progress dialog
	 * mode, and the installAPK fallback reads its link.
	 */
	private Version version;
	
	private String newApkPath;
	
	/**
	 * A value of 1 marks a check the user started: it shows the wait dialog, error toasts and the
	 * "latest version" toast. Any other value keeps the check silent.
	 */
	private int check_from;
	
	private FileDownLoadRunable downLoadRunable;
	
	/**
	 * Installed version code, captured when the check starts and later compared with the server's
	 * version_id.
	 */
	private int versionCode;
	
	public VersionUpdateUtil(Context context) {
		this.context = context;
	}

	public void startCheckVersion(int check_from){
		this.check_from = check_from;
		// Only a user-started check shows the wait dialog, which is created once and reused across
		// calls.
		if(check_from==1){
			if(checkDialog==null){
				checkDialog = new ActionWaitDialog(context);
				checkDialog.setDiaLogMessage("");
			}
			checkDialog.show();
		}
		
		versionCode = BasicUtil.getNowVersionCode();
		
		ArrayMap<String, Object> requestParame = new ArrayMap<String,Object>();
		requestParame.put("package_name", AppApplication.context.getPackageName());
		requestParame.put("app_id", 3);
		requestParame.put("channel", BasicUtil.getChannelNameFromXML());
		requestParame.put("device",2);
		requestParame.put("token", AppApplication.consumer.getToken());
		
		// Returns at once; the answer is handled later in one of the request callbacks.
		httpRequestUtil.submitHttpRequest_PostRequest(checkAppCanUpdateUrl, requestParame);
		
	}

	/***
	 * 
	 * @param version
	 *            version_no 版本号 | desc 版本更新内容 | force_Update 是否强制更新
	 */
	private void showVersionMessage(final Version version) {

		// Type 0 means no prompt whatever the numbers are, so it also suppresses the "latest
		// version" toast. Example: installed 12 and server 15 with type 1 gives the two-button
		// dialog, while type 2 gives the single-button dialog. Installed 15 and server 15 fall to
		// the final branch.
		if (version == null || version.getApp_force_update() == 0) {
			return;
		}

		// 版本信息返回正常，且有更新的版本
		if (versionCode > 0 && versionCode < version.getApp_no() && version.getApp_force_update() > 0) {

			// Type 1 is optional: the left button only closes the dialog. Type 2 offers a single
			// button that always starts the download.
			if (version.getApp_force_update() == 1) {
				// The dialog is built only once, so its constructor arguments come from whichever
				// branch first reaches this point.
				if (versionDialog == null) {
					versionDialog = new Public_Hint_ConfirmCancelDialog(context);
				}
				versionDialog.setContentMessageAndLeftAlign(version.getApp_desc());
				versionDialog.setTitle("");
				versionDialog.setRightBtnText("");
				versionDialog.setRightBtnTextColor(R.color.green_32c6a1);
				versionDialog.setRightBtnOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						versionDialog.cancel();
						startDownLoadAPK(version.getApp_link());
					}
				});
				versionDialog.setLeftBtnText("");
				versionDialog.setLeftBtnOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						versionDialog.cancel();
					}
				});
				versionDialog.show();

			} else if (version.getApp_force_update() == 2) {
				if (versionDialog == null) {
					versionDialog = new Public_Hint_ConfirmCancelDialog(context, true, 1);
				}
				versionDialog.setContentMessageAndLeftAlign(version.getApp_desc());
				versionDialog.setTitle("");
				versionDialog.setSingleBtnText("");
				versionDialog.setSingleBtnTextColor(R.color.green_32c6a1);
				versionDialog.setSingleBtnOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						versionDialog.cancel();
						startDownLoadAPK(version.getApp_link());
					}
				});
				versionDialog.show();
			}

		} else if(versionCode>=version.getApp_no()){
			// 已是最新版本，有权限检查版本的用户做出已是最新的提示
			if (check_from == 1) {
				OwerToastShow.show("已经是最新版本!");
			}
		}
	}

	/***
	 * Funciton:通过运行APK，根据已知道的地址，下载APK文件到本地，并提示安装升级
	 * @param apkUrl 下载文件地址
	 */
	private void startDownLoadAPK(String apkUrl) {
		newApkPath = getNativFilePath();
		// A null path means external storage is not mounted, so nothing is downloaded.
		if (newApkPath == null) {
			// 下载目标地址获取异常，无法将新版本APK下载到本地
			OwerToastShow.show("");
			return;
		}
		downLoadRunable = new FileDownLoadRunable(apkUrl, newApkPath);
		downLoadRunable.setDownloadListener(this);

		// The download runs off the UI thread. Progress, completion and errors return through the
		// downloadProgress, downloadComplete and downloadError methods below.
		AppApplication.actionThreadPool.execute(downLoadRunable);

		// Built once, so the cancel mode passed here comes from the version type at first use:
		// true for type 1, false for type 2.
		if (updateDialog == null) {
			updateDialog = new ActionWaitProgressDialog(context);
			if (version.getApp_force_update() == 1) {
				updateDialog.setTitleAndCancelBtnText("", "", true);
			} else if (version.getApp_force_update() == 2) {
				updateDialog.setTitleAndCancelBtnText("", "", false);
			}
			updateDialog.setCancelUpdate(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
					// Stops the running transfer, then release() frees the runnable and clears the
					// reference.
					downLoadRunable.finishThreak();
					release();
				}
			});
		}
		// Reset because the same dialog is reused for later downloads.
		updateDialog.setProgress(0);
		updateDialog.show();
	}

	/***
	 * Function:获取APK即将下载的本地目标文件地址
	 * @return 文件的路径
	 */
	private String getNativFilePath() {
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!sdCardExist) {
			return null;
		}
		// Always the same target file, download/NewVersion.apk under external storage.
		String destPath = Environment.getExternalStorageDirectory().getPath() + "/download/";
		File fileBase = new File(destPath);
		if (!fileBase.exists()) {
			// mkdir creates only the last directory level, and its result is not checked.
			fileBase.mkdir();
		}
		destPath += "NewVersion.apk";
		return destPath;
	}

	/** 获得网络请求成功的结果 ***/
	@Override
	public void requestSucceedResult(String requestTag, String requestUrl, String result) {
		// Any response ends the wait dialog first.
		if (checkDialog != null) {
			checkDialog.dismiss();
		}

		// Any code other than 200 stops here; the toast appears only for a user-started check.
		int requestCode = JsonUtil.getRequestCode(context, result);
		LogTools.println("test", "requestCode==" + requestCode);
		
		if (requestCode != 200) {
			if(check_from==1){
				OwerToastShow.show("");
			}
			return;
		}

		if (requestUrl.contains(checkAppCanUpdateUrl)) {
			try {
				// Expects a data object holding version_id, upgrade_point, type and apk_url. A
				// missing key makes the JSON getters throw, and the error toast shows, yet
				// showVersionMessage still runs with whatever version holds.
				JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
				version = new Version();
				version.setApp_no(jsonObject.getInt("version_id"));
				version.setApp_desc(jsonObject.getString("upgrade_point"));
				version.setApp_force_update(jsonObject.getInt("type"));
				version.setApp_link(jsonObject.getString("apk_url"));
			} catch (Exception e) {
				OwerToastShow.show("版本检查失败");
				e.printStackTrace();
			}
			showVersionMessage(version);
		}
	}

	/** 获得网络请求失败的结果原因 ***/
	@Override
	public void requestFailureMessage(String requestTag, String requestUrl, RequestFailureCode code) {
		if (checkDialog != null) {
			checkDialog.dismiss();
		}
		// The failure hint is shown whether or not the user started the check.
		BasicUtil.showRequestErrorHintMessage(code);
	}

	@Override
	public void downloadError(String message) {
		if(updateDialog!=null){
			updateDialog.dismiss();
		}
		OwerToastShow.show(message);
		// Clearing the reference makes a later release() call do nothing.
		downLoadRunable = null;
	}

	@Override
	public void downloadProgress(int currentSize) {
		if(updateDialog!=null){
			// Passed through unchanged, in whatever unit the runnable reports.
			updateDialog.setProgress((currentSize));
		}
	}

	@Override
	public void downloadComplete(String filePath) {
		if(updateDialog!=null){
			updateDialog.dismiss();
		}
		downLoadRunable = null;
		release();
		// The dialog is closed and the task released before the installer is launched.
		installAPK(filePath);

	}

	/*** 安装新版本的安装包 **/
	private void installAPK(String filePath) {
		
		File file = new File(filePath);
		// Returns silently when the downloaded file is absent.
		if(!file.exists()){
			return;
		}
		
		/*** 此段用于官方安装的跳转动作 **/
		  try { 
		   Intent intent = new Intent(Intent.ACTION_VIEW); 
		   intent.addCategory(Intent.CATEGORY_DEFAULT); 
		  
		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		   // The authority used is the package name, so a FileProvider must be declared in the
		   // manifest under that same authority.
		   Uri returnUri = FileProvider.getUriForFile(context, context.getPackageName(), file);
		   intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		   intent.setDataAndType(returnUri, "application/vnd.android.package-archive");
		  
		   context.startActivity(intent); 
		  } catch (Exception e) { 
			  // 安装跳转失败时，改用浏览器打开下载地址
			  Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Fallback: opens apk_url through a chooser, or asks the user to get a browser
				// when no app can handle it.
				intent.setData(Uri.parse(version.getApp_link()));
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(Intent.createChooser(intent, ""));
				} else {
					OwerToastShow.show("请下载浏览器");
				}
		  } 
		
	}

	/*** 释放下载任务 ***/
	public void release() {
		// The null check makes repeated calls harmless.
		if (downLoadRunable != null) {
			downLoadRunable.release();
			downLoadRunable = null;
		}
	}

}
