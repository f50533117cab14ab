/*
 * Startup splash screen. It asks for the permissions it needs, makes sure the image cache
 * directory holds logo.png copied from assets, and then either shows a splash ad or moves on to
 * MainActivity. A main-thread Handler carries the flow: message 10 mounts a loaded ad view, 30
 * ends the process after a refusal, and 200 calls gotoApp, which opens MainActivity after one
 * second. Ad loading starts from onAgreePermission only when every requested permission is
 * granted.
 */
package com.alvavia.cointrade.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.LogTools;
import com.alvavia.cointrade.util.OwerToastShow;
import com.alvavia.cointrade.util.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class LogoActivity extends BasicActivity implements PermissionHelper.OnApplyPermissionListener {
	/**
	 * Request code passed to checkMustPermission.
	 */
	private final int PERMISSOIN_MUST_CODE = 20;	//必要权限状态码
	/**
	 * onAgreePermission compares the granted count against this array's length of six.
	 */
	private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION};

	private PermissionHelper permissionHelper;

	/**
	 * Timeout in milliseconds passed to loadSplashAd.
	 */
	private final static int AD_TIME_OUT = 3000;
	private Handler handler;
	private RelativeLayout layout_main;
	private TTAdNative mTTAdNative;
	private AdSlot adSlot;
	private TTSplashAd splashAD;

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_logo);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 10:
						// A missing ad falls back to message 200 and opens the app.
						if (splashAD == null) {
							if (handler != null) {
								handler.sendEmptyMessage(200);
							}
							return;
						}
						View view = splashAD.getSplashView();
						// The layout is cleared so the ad view is its only child.
						layout_main.removeAllViews();
						//把图片视图 添加到 RelativeLayout里面
						layout_main.addView(view);
						splashAD.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
							@Override
							public void onAdClicked(View view, int type) {
							}

							@Override
							public void onAdShow(View view, int type) {
							}

							// Skipping the ad and the ad's own time running out both end in
							// message 200.
							@Override
							public void onAdSkip() {
								if (handler != null) {
									handler.sendEmptyMessage(200);
								}
							}

							@Override
							public void onAdTimeOver() {
								if (handler != null) {
									handler.sendEmptyMessage(200);
								}
							}
						});
						break;
					case 30:
						OwerToastShow.show("必要权限被禁止，导致无法正常使用");
						LogoActivity.this.finish();
						// finish alone would leave the process running; System.exit ends it.
						System.exit(0);
						break;
					case 200:
						gotoApp();
						break;
				}
			}
		};

		layout_main = findViewById(R.id.layout_main);

		LogTools.println("test","渠道="+ BasicUtil.getChannelNameFromXML()+"--包名="+getPackageName()+"--版本="+BasicUtil.getNowVersionName());
		//申请权限初始化
		permissionHelper = new PermissionHelper(this, this);
		permissionHelper.checkMustPermission(PERMISSOIN_MUST_CODE, null,
				permissions);

		// Runs on every start, whatever the outcome of the permission check.
		createSDCardDir();

	}

	private void gotoApp() {
		// Posted on the handler, so onDestroy's removeCallbacksAndMessages drops a start that is
		// still pending.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(LogoActivity.this, MainActivity.class);
				startActivity(intent);
				LogoActivity.this.finish();
				LogoActivity.this.overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
			}
		}, 1000);
	}

	private void createSDCardDir() {
		String sdStatus = Environment.getExternalStorageState();
		// Without mounted external storage, the screen shows a toast and finishes.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			OwerToastShow.show("SD卡读取异常！");
			finish();
			return;
		}
		// logo.png is copied from assets only when missing, so an existing file is never
		// refreshed. A failed copy leaves no file, and startup continues.
		File file = new File(AppApplication.imageCacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// imageCacheDir is joined directly with the file name, so it must end with a path
		// separator.
		String filePath = AppApplication.imageCacheDir + "logo.png";
		File snsFile = new File(filePath);
		if (!snsFile.exists()) {
			AssetManager assetManager = getResources().getAssets();
			InputStream inputStream = null;
			try {
				inputStream = assetManager.open("logo.png");
				OutputStream outputStream = new FileOutputStream(snsFile);
				copyStream(inputStream, outputStream);
				outputStream.close();
				inputStream.close();
			}catch (Exception e) {
				// The partial file is removed, so the next start tries the copy again.
				snsFile.delete();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; any error is rethrown as a
	 * RuntimeException, which createSDCardDir's catch handles.
	 */
	public void copyStream(InputStream inputStream, OutputStream outputStream) {
		try {
			byte[] buffer = new byte[1024];
			int read = 0;
			while ((read = inputStream.read(buffer, 0, 1024)) != -1) {
				outputStream.write(buffer, 0, read);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//这一句必须要加上，否则接收不到消息，在不同的Activity中都要重写
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded to PermissionHelper as well, so it can react when another screen it opened
		// returns.
		permissionHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAgreePermission(int requestCode, List<String> grantedPermissions) {
		// Continues only when all six permissions were granted; with fewer granted, nothing
		// happens here.
		if (grantedPermissions != null && grantedPermissions.size() == permissions.length) {
			((AppApplication) getApplication()).initTQGameSDK();
			getAdMessage();
		}
	}

	@Override
	public void onDisagreePermission(int requestCode, List<String> deniedPermissions) {
		// Message 30 shows a toast, finishes and exits the process.
		handler.sendEmptyMessage(30);
	}

	private void getAdMessage() {
		//穿山甲广告
		if (!AppApplication.AD_CHUANSHANJIA_OPEN) {
			gotoApp();
			return;
		}

		// The ad client and the slot are built once and reused if this runs again.
		if (mTTAdNative == null) {
			//step1:创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
			mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
			//step2:创建广告请求参数AdSlot,具体参数含义参考文档
			adSlot = new AdSlot.Builder()
					.setCodeId(AppApplication.AD_CHUANSHANJIA_SPLASHAD_CODE)
					.setSupportDeepLink(true)
					.setImageAcceptedSize(1080, 1920)
					.build();
		}
		//step3:调用loadSplashAd方法请求广告数据
		//超时时间
		mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			@MainThread
			@Override
			public void onError(int i, String s) {
				if (handler != null) {
					handler.sendEmptyMessage(200);
				}
			}

			//上面显示的时间一到，就会走到这个方法里面
			@MainThread
			@Override
			public void onTimeout() {
				if (handler != null) {
					handler.sendEmptyMessage(200);
				}
			}

			//加载图片之后走到这个方法里
			@MainThread
			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				// A null ad returns without posting anything, so no screen change follows from
				// this callback.
				if (ad == null) {
					return;
				}
				//step4:在获得开屏广告对象之后进行渲染,获取广告视图并添加到存放开屏广告的容器
				splashAD = ad;
				if (handler != null) {
					handler.sendEmptyMessage(10);
				}
			}
		}, AD_TIME_OUT);
	}

	@Override
	protected void onDestroy() {
		if(handler!=null){
			// Clearing pending messages and posted runnables stops gotoApp from starting
			// MainActivity after destruction; the null handler makes later ad callbacks do
			// nothing.
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}

		super.onDestroy();
	}
}
