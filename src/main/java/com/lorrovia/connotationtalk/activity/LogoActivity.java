/*
 * Splash screen that copies the bundled logo.png from assets to external storage, then asks the
 * server which ads are enabled before moving on to MainActivity. onInit copies the image and stops
 * if that step finished the activity; otherwise it posts the ad-config request, either at once or
 * after PermissionHelper reports every permission granted. The reply comes back through onResponse
 * or onError. A non-200 status, a network error or a closed screen-ad flag leads to jumpToMain,
 * which opens MainActivity after 2 seconds; an open flag hands the layout to showAdvert instead.
 * The ad flags live in AppApplication, and the Handler is cleared in onDestroy so a pending jump
 * cannot fire after the activity is gone.
 */
package com.lorrovia.connotationtalk.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.widget.LinearLayout;

import cdc.sed.yff.b.b.a_2;
import cdc.sed.yff.b.b.b_2;
import cdc.sed.yff.b.b.c_2;
import cdc.sed.yff.b.b.d_2;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.application.AppApplication;
import com.lorrovia.connotationtalk.net.ApiClient;
import com.lorrovia.connotationtalk.net.ErrorType;
import com.lorrovia.connotationtalk.net.RequestCallback;
import com.lorrovia.connotationtalk.util.ErrorHandler;
import com.lorrovia.connotationtalk.util.Logger;
import com.lorrovia.connotationtalk.util.PermissionHelper;
import com.lorrovia.connotationtalk.util.ResponseUtils;
import com.lorrovia.connotationtalk.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 首屏启动页
 */
public class LogoActivity extends BaseActivity implements RequestCallback {

    /**
     * onResponse matches this path with url.contains to recognise the reply to requestAdvertOpen.
     */
    private String advertOpenPath = "/Dapi/Public/getAdvertisingOpen";

    private Handler handler;
    private PermissionHelper permissionHelper;

    private ApiClient requestClient = new ApiClient(LogoActivity.this);

    @Override
    public void onInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logo);

        // Created before any path can reach jumpToMain, which posts to it; onDestroy clears and
        // nulls it.
        handler = new Handler();

        Logger.log("test", "渠道=" + ErrorHandler.getChannel() + "--包名=" + getPackageName() + "--版本=" + ErrorHandler.getVersion() + "--有米=" + ErrorHandler.getAdKey());

        //将logo.图片处理到SD卡
        prepareLogoImage();
        // prepareLogoImage calls finish when storage is not mounted; returning here keeps a
        // finishing activity from asking for permissions or sending the request.
        if (isFinishing()) {
            return;
        }

        permissionHelper = new PermissionHelper(this);
        // The listener is registered before requestPermissions, so a later grant reaches it; it
        // sends the same request as the already-granted branch below.
        permissionHelper.setOnPermissionGrantedListener(new PermissionHelper.OnPermissionGrantedListener() {
            @Override
            public void onGranted() {
                ToastUtils.showToast("已经得到全部权限");
                requestAdvertOpen();
            }
        });
        //申请必要权限
        if (Build.VERSION.SDK_INT < 23) {
            requestAdvertOpen();
        } else {
            if (permissionHelper.hasAllPermissions()) {
                requestAdvertOpen();
            } else {
                permissionHelper.requestPermissions();
            }
        }
    }

    private void requestAdvertOpen() {
        // The capacity of 5 matches the five keys put below.
        ArrayMap<String, Object> params = new ArrayMap<>(5);
        params.put("token", AppApplication.userInfo.getToken());
        params.put("channel", ErrorHandler.getChannel());
        params.put("device", 2);
        params.put("v", ErrorHandler.getVersion());
        params.put("identifier", getPackageName());
        // The reply arrives in onResponse, or in onError on failure; both paths end in either
        // showAdvert or jumpToMain.
        requestClient.post(advertOpenPath, params);
    }

    //显示广告栏
    private void showAdvert() {
        //预加载广告
        preloadAdvert();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.layout_advert);
        a_2 advert = new a_2();
        advert.a(MainActivity.class);
        advert.a(adLayout);
        // All four callbacks are empty, so this path schedules no jumpToMain and this activity
        // starts no navigation of its own here.
        c_2.a(this).a(this, advert, new b_2() {
            @Override
            public void a() {
            }

            @Override
            public void a(int type) {
            }

            @Override
            public void b() {
            }

            @Override
            public void a(boolean success) {
            }
        });
    }

    //预加载广告
    private void preloadAdvert() {
        c_2.a(this).a(new d_2() {
            @Override
            public void a() {
            }

            @Override
            public void a(int type) {
            }
        });
    }

    @Override
    public void onResponse(String api, String url, String response) {
        // Any status other than 200 goes straight to the delayed jump, and the ad flags keep
        // whatever values they had.
        int status = ResponseUtils.checkStatus(this, response);
        if (status != 200) {
            jumpToMain();
        } else {
            //接口请求成功
            if (url.contains(advertOpenPath)) {
                //转换是否显示三方广告
                parseAdvertConfig(response);
                // parseAdvertConfig must run first. It sets each flag from this response, so a
                // flag set earlier in the process follows what this response says.
                if (AppApplication.isScreenAdOpen) {
                    //展示屏幕广告
                    showAdvert();
                } else {
                    //控制关闭
                    jumpToMain();
                }
            }
        }
    }

    @Override
    public void onError(String api, String url, ErrorType errorType) {
        jumpToMain();
    }

    /**
     * 延迟2秒跳转到主界面
     */
    private void jumpToMain() {
        // After 2000 ms the Runnable starts MainActivity and then finishes this activity, so Back
        // from the main screen does not return to the splash.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(LogoActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                // Called right after startActivity and finish so the zoom animations replace the
                // default transition.
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        }, 2000);
    }

    //将logo.图片处理到SD卡
    private void prepareLogoImage() {
        // If storage is not mounted, the else branch shows a toast and finishes the activity, and
        // onInit then stops through its isFinishing check.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File imageFile = new File(AppApplication.imageDirectory);
            if (!imageFile.exists()) {//文件夹不存在则创建
                imageFile.mkdirs();
            }

            // imageDirectory is joined with no separator, so it has to end with a path separator
            // for the file to land inside that folder.
            String imagePath = AppApplication.imageDirectory + "logo.png";
            File file = new File(imagePath);
            // The copy runs only once; a logo.png left by an earlier launch is reused as it is.
            if (!file.exists()) {//图片不存在则复制
                AssetManager am = LogoActivity.this.getResources().getAssets();
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = am.open("logo.png");
                    os = new FileOutputStream(file);
                    copyStream(is, os);
                    // Closing inside the try means a failure while closing still reaches the catch
                    // and removes the partial file; setting os to null stops finally from closing
                    // it a second time.
                    os.close();
                    os = null;
                } catch (Exception e) {
                    // On any failure the output is closed and the partial file deleted, so the
                    // existence check above retries the copy on the next launch.
                    closeQuietly(os);
                    os = null;
                    file.delete();
                } finally {
                    closeQuietly(os);
                    closeQuietly(is);
                }
            }
        } else {
            ToastUtils.showToast("SD卡读取异常！");
            finish();
        }
    }

    /**
     * Close errors are swallowed so cleanup never replaces an exception already being handled.
     */
    private void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    //IO流的复制方法
    public void copyStream(InputStream is, OutputStream os) {
        try {
            // Copies in 1024-byte chunks until read returns -1. An exception ends the copy early
            // and is rethrown unchecked.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer, 0, 1024)) != -1)
                os.write(buffer, 0, len);
        } catch (Exception e) {
            // Wrapping the error lets it reach the catch in prepareLogoImage, which deletes the
            // partial file.
            throw new RuntimeException(e);
        }
    }

    //读取广告配置
    private void parseAdvertConfig(String response) {
        try {
            // A missing key throws at that point. Flags assigned before it are updated and later
            // ones keep their old values; for example, without wall_is_open only isNativeAdOpen
            // changes.
            JSONObject dataJson = new JSONObject(response).getJSONObject("data");
            int isNativeOpen = dataJson.getInt("native_is_open");//是否开启Native广告
            // Only the value 1 means open; 0 or any other number means closed.
            AppApplication.isNativeAdOpen = isNativeOpen == 1;
            int isWallOpen = dataJson.getInt("wall_is_open");//是否开启积分墙广告
            AppApplication.isWallAdOpen = isWallOpen == 1;
            int isScreenOpen = dataJson.getInt("screen_is_open");//是否开启屏幕广告
            AppApplication.isScreenAdOpen = isScreenOpen == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionHelper can decide whether to call the onGranted listener set in
        // onInit.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to PermissionHelper in the same way as permission results.
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removes a pending jump, so MainActivity is not started after this activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();

        c_2.a(this).a();
        c_2.a(this).b();
    }
}
