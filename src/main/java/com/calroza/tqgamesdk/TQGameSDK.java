package com.calroza.tqgamesdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mtjstatsdk.StatSDKService;
import com.calroza.tqgamesdk.api.ApiClient;
import com.calroza.tqgamesdk.listener.LoginListener;
import com.calroza.tqgamesdk.utils.LogUtils;
import com.calroza.tqgamesdk.utils.PermissionUtils;
import com.calroza.tqgamesdk.utils.SpUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.yungao.jhsdk.utils.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared through INSTANCE; appKey, isInitMtj and media_nature are static, so every caller sees the
 * same values.
 */
public final class TQGameSDK {
    private Context context;
    private static final String TAG = "TQGameSDK";
    public static String appKey;
    private LoginListener loginListener;
    public static final TQGameSDK INSTANCE = new TQGameSDK();
    private String userId;
    private String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private boolean loggedIn;
    public static boolean isInitMtj = false;
    public static int media_nature = 1;

    /**
     * Only raises the level; passing false leaves the current log level unchanged.
     */
    public void setDebug(boolean isDebug) {
        if (isDebug) {
            LogUtils.setLogLevel(5);
        }
    }

    /**
     * 初始化SDK
     *
     * @param application Application
     * @param appKey      APP Key
     * @param userId      用户ID（未登录时，传入null或空）
     * @param listener    未登录时跳转登录的监听
     */
    public void initTQGameSDK(Application application, String appKey, String userId, LoginListener listener) {
        LogUtils.debug(TAG, "=============================initTQGameSDK==");
        // Set before the permission check, so a failed init still leaves context non-null: later
        // calls pass their null-context guard and stop at their own permission check, while
        // listener, userId, X5 and stats stay uninitialised.
        this.appKey = appKey;
        this.context = application;

        // 检查权限
        if (!checkPermissions(context)) {
            return;
        }

        this.loginListener = listener;

        // 保存userId
        this.userId = userId;
        // A null or empty userId is ignored by saveUserId, so nothing is stored or reported.
        saveUserId(userId);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(context, cb);
        initMtj(this.context);
    }

    /**
     * Runs once per process: the static flag is set first, so a later init with another appKey
     * keeps the first channel.
     */
    private void initMtj(final Context context) {
        if (!isInitMtj) {
            isInitMtj = true;
            StatSDKService.setAppChannel(context, "channel_" + TQGameSDK.appKey, true, "YOUR_MTJ_APP_KEY");
            StatSDKService.setDebugOn(false, "YOUR_MTJ_APP_KEY");
            StatSDKService.setAppVersionName(DeviceUtils.getVersionName(TQGameSDK.this.context), "YOUR_MTJ_APP_KEY");
            if (!TextUtils.isEmpty(userId) && !loggedIn) {
                StatSDKService.onEvent(this.context, "USER_ID", this.userId, "YOUR_MTJ_APP_KEY");
            }

            // Only the digits are used for the bucket. "86-1234-5" becomes 8612345, and 8612345 %
            // 6 = 5, so IMEI5 is sent. An id with no digits or more than 19 digits makes parseLong
            // throw, and then no bucket event is sent.
            String imei = DeviceUtils.getAid(TQGameSDK.this.context);
            if (!TextUtils.isEmpty(imei)) {
                try {
                    long i = Long.parseLong(imei.replaceAll("[^\\d]+", ""));
                    long module = i % 6;
                    switch ((int) module) {
                        case 0:
                            StatSDKService.onEvent(this.context, "IMEI0", "", "YOUR_MTJ_APP_KEY");
                            break;
                        case 1:
                            StatSDKService.onEvent(this.context, "IMEI1", "", "YOUR_MTJ_APP_KEY");
                            break;
                        case 2:
                            StatSDKService.onEvent(this.context, "IMEI2", "", "YOUR_MTJ_APP_KEY");
                            break;
                        case 3:
                            StatSDKService.onEvent(this.context, "IMEI3", "", "YOUR_MTJ_APP_KEY");
                            break;
                        case 4:
                            StatSDKService.onEvent(this.context, "IMEI4", "", "YOUR_MTJ_APP_KEY");
                            break;
                        case 5:
                            StatSDKService.onEvent(this.context, "IMEI5", "", "YOUR_MTJ_APP_KEY");
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Ignores null or empty ids. Otherwise it updates the field, sends a stats event, stores
     * "user_id", reports to the server with no callback and marks loggedIn. It runs again on every
     * loginSucc and startTQGameHome call.
     */
    void saveUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        this.userId = userId;
        if (!TextUtils.isEmpty(this.userId)) {
            StatSDKService.onEvent(this.context, "USER_ID", this.userId, "YOUR_MTJ_APP_KEY");
        }

        // 保存到SP里面
        SpUtils.put(context, "user_id", userId);

        // 请求发送userId到服务器
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        ApiClient.getInstance(context).reportUser(map, null);
        loggedIn = true;
    }

    /**
     * 打开游戏库
     *
     * @param userId 用户ID（未登录成功则传入null）
     */
    public void startTQGameHome(String userId) {
        if (context == null) {
            LogUtils.error(TAG, "未进行初始化");
            return;
        }

        // 检查权限
        if (!checkPermissions(context)) {
            return;
        }

        // 保存userId
        saveUserId(userId);

        Intent intent = new Intent(context, TQGameActivity.class);
        // Sends the stored field rather than the argument, so passing null still opens with the
        // last saved id.
        intent.putExtra("userId", this.userId);
        // Needed because context is the Application, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 登录成功后调用此方法将userId传入sdk
     *
     * @param userId 用户ID
     */
    public void loginSucc(String userId) {
        if (context == null) {
            LogUtils.error(TAG, "未进行初始化");
            return;
        }


        if (!checkPermissions(context)) {
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        saveUserId(userId);
    }


    /**
     * Does nothing if no listener was given or init stopped at the permission check.
     */
    void notifyJumpLogin() {
        if (loginListener != null) {
            loginListener.jumpLogin();
        }
    }

    /**
     * 检查权限
     */
    private boolean checkPermissions(Context context) {
        // Every permission in the array must be granted; one missing permission fails the whole
        // check.
        List<String> mPermissionList = PermissionUtils.checkMorePermissions(context, permissions);
        if (mPermissionList.size() != 0) {
            LogUtils.error(TAG, "请先申请对应权限");
            return false;
        }
        return true;
    }

    public void logout() {
        // GameLauncher treats this empty value as "no user" and leaves userId out of its requests.
        SpUtils.put(context, "user_id", "");
        userId = null;
        loggedIn = false;
    }

    /**
     * 拉起游戏
     *
     * @param gameId 游戏ID
     */
    public void startGame(@NonNull String gameId) {
        // GameLauncher keeps the context from its first getInstance call.
        GameLauncher.getInstance(context).openGame(context, gameId);
    }

    public Context getContext() {
        return context;
    }
}
