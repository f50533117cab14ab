/*
 * Application subclass that, when the process starts, fills static fields shared by the rest of
 * the app. These include the saved user, screen size, channel name and a list of the app's own
 * ads, and it starts the third-party SDKs. Static helpers report task rewards and browsing time to
 * the server and copy the returned values into the shared consumer. Every request goes through
 * submitToServer, which builds the request on the main thread. Because onCreate loads the user
 * before anything else reads it, the SDK setup and the ad request can use the user's id and token.
 */
package com.alvavia.cointrade.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.bean.MyAd;
import com.alvavia.cointrade.db.ConsumerDao;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.LogTools;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.calroza.tqgamesdk.TQGameSDK;
import com.calroza.tqgamesdk.listener.LoginListener;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mob.MobSDK;
import com.umeng.commonsdk.UMConfigure;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds process-wide state in static fields. They are filled in onCreate, so anything reading them
 * before the application is created sees null or 0.
 */
public class AppApplication extends Application{
    //获取全局上下文
    public static Context context;
    /**
     * Default empty consumer so static helpers never hit a null before onCreate. initUserInfo
     * later replaces this object, so other code must not keep the old reference.
     */
    public static Consumer consumer = new Consumer();
    public static boolean isFlagC = false;
    public static boolean isFlagD = false;
    public static boolean isFlagE= false;

    /**
     * Pixel size of the display, read once in onCreate.
     */
    public static int ScreenWidthPx;
    public static int ScreenHeightPx;
    /** 获取外部存储系统根路径 */
    private static String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    /** 图片目录 */
    public static String imageCacheDir;
    /** 全局线程池 */
    public static ExecutorService actionThreadPool;
    /** activity管理栈 */
    public static ArrayList<Activity> activityListManage;
    /** 渠道名称（清单文件中的 UMENG_CHANNEL） */
    public static String channelName = "";
    /** 自家广告列表 */
    public static List<MyAd> myAdAllList = new ArrayList<>();

    /** 穿山甲广告总开关 */
    public static boolean AD_CHUANSHANJIA_OPEN = true;
    /** 穿山甲 APPID */
    public static String AD_CHUANSHANJIA_APPID = "YOUR_CSJ_AD_APPID";
    /** 穿山甲 开屏广告代码位 */
    public static String AD_CHUANSHANJIA_SPLASHAD_CODE = "YOUR_CSJ_SPLASHAD_CODE";
    /** 穿山甲 激励视频代码位 */
    public static String AD_CHUANSHANJIA_JILIAD_CODE = "YOUR_CSJ_JILIAD_CODE";
    /** 穿山甲 全屏视频代码位 */
    public static String AD_CHUANSHANJIA_FULLSCREENAD_CODE = "YOUR_CSJ_FULLSCREENAD_CODE";
    /** 穿山甲 插屏广告代码位 */
    public static String AD_CHUANSHANJIA_INTERACTIONAD_CODE = "YOUR_CSJ_INTERACTIONAD_CODE";
    /** 穿山甲 列表信息流（自渲染）代码位 */
    public static String AD_CHUANSHANJIA_ZIXUANRAN_MESSAGEAD_LISTCODE = "YOUR_CSJ_ZIXUANRAN_MESSAGEAD_LISTCODE";
    /** 穿山甲 详情页/我的页 模板广告代码位 */
    public static String AD_CHUANSHANJIA_AUDIOPAGE_CODE = "YOUR_CSJ_AUDIOPAGE_CODE";
    /** 穿山甲 弹框信息流代码位 */
    public static String AD_CHUANSHANJIA_DIALOG_MESSAGEAD_LISTCODE = "YOUR_CSJ_DIALOG_MESSAGEAD_LISTCODE";

    /**
     * Relative endpoint paths. Each one is passed to submitToServer along with its own parameter
     * map.
     */
    private static String completeTaskUrl = "/Dapi/Task/completeTaskToServer";
    private static String lookJLAudioAwardUrl = "/Dapi/Task/getLookJLAudioAward";
    private static String addUserLookTimeUrl = "/Dapi/Task/actionToAddUserLookTime";
    private static String getMyAdListUrl = "/Dapi/Public/getMyAdList";
    /** 上次累计浏览时长的时间点，以及尚未上报的浏览时长（毫秒） */
    private static long lastLookTime;
    /**
     * Milliseconds counted but not yet sent. After a report, only the part below one second is
     * kept.
     */
    private static long lookTimeNotReport;
    /** 两次浏览动作间隔超过此值视为离开，不计入时长；累计满一次上报值才上报 */
    private static final long LOOK_TIME_MAX_SPACE = 60 * 1000;
    /**
     * Both limits are one minute. A gap longer than a minute is dropped, and a report goes out
     * once a full minute has built up.
     */
    private static final long LOOK_TIME_REPORT_SPACE = 60 * 1000;
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化获取上下文
        context = getApplicationContext();
        // Screen size in pixels, captured once at startup. This class never refreshes it.
        ScreenWidthPx = context.getResources().getDisplayMetrics().widthPixels;
        ScreenHeightPx = AppApplication.context.getResources().getDisplayMetrics().heightPixels;
        imageCacheDir = externalStorageDir + "/cointrade/images/";
        // Fixed pool of five threads. Tasks submitted beyond five wait in the pool's queue.
        actionThreadPool = Executors.newFixedThreadPool(5);
        activityListManage = new ArrayList<>();
        initChannelName();
        // Order matters: Fresco is initialised after context is set above.
        initFrescoAndFont();
        // Must run before initSdks and getMyAdListData, because both read consumer's id or token.
        initUserInfo();//1. 初始化用户信息
        LogTools.println("test", "getIMEI==" + BasicUtil.getIMEI(context));
        LogTools.println("test", "渠道=" + BasicUtil.getChannelNameFromXML() + "--包名=" + getPackageName() + "--版本=" + BasicUtil.getNowVersionName());
        initSdks();//2. 初始化第三方sdks
        getMyAdListData();//3. 获取自家广告列表

    }

    /** 初始化第三方sdks（MobSDK、友盟统计、穿山甲广告、极光推送） */
    private void initSdks() {
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_APP_KEY");
        UMConfigure.setLogEnabled(false);//友盟统计注册，关闭日志输出
        //穿山甲广告
        TTAdSdk.init(this, new TTAdConfig.Builder()
                .appId(AD_CHUANSHANJIA_APPID)
                .appName(getString(R.string.app_name))
                .build());
        //极光推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        //游戏中心
        initTQGameSDK();
    }

    /** 游戏中心：SDK要先有定位和电话权限，首次启动时 LogoActivity 取得权限后再初始化一次 */
    public void initTQGameSDK() {
        // An id of 0 means no logged-in user, so null is passed in place of an id string.
        // jumpLogin opens the login screen from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK because there is no calling activity.
        TQGameSDK.INSTANCE.initTQGameSDK(this, "YOUR_TQGAME_APP_KEY", consumer.getId() == 0 ? null : "" + consumer.getId(), new LoginListener() {
            @Override
            public void jumpLogin() {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Starts Fresco, then pins the font scale in the app's own Resources. Text then ignores the
     * system font-size setting for resources obtained after this call.
     */
    private void initFrescoAndFont() {
        Fresco.initialize(this);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // Forces the scale to 1 whatever the user's system setting is.
        configuration.fontScale = 1;//这里设置为1,即正常大小，表示不随系统字体的设置而改变字体的大小
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** 初始化用户信息 */
    private void initUserInfo() {
        //先将本地缓存数据读取到app中
        ConsumerDao consumerDao = new ConsumerDao(this);
        // Replaces the default Consumer created in the field initializer with what the database
        // returns.
        consumer = consumerDao.getLastLoginConsumerMessage();//然后将consumer中的值初始化
        LogTools.println("id="+consumer.getId());
    }

    /**
     * 结束类名中包含指定字符串的Activity
     */
    public static void finishActivityWithClassName(String name) {
        // Matches on a substring of the fully qualified class name, so "Main" also finishes an
        // activity whose class name merely contains it. Null entries are skipped.
        for (Activity activity : activityListManage) {
            // This check skips null entries, and the substring match lets one call finish several
            // activities.
            if (activity != null && activity.getClass().getName().contains(name)) {
                activity.finish();
            }
        }
    }

    /** 获取清单文件中配置的渠道名称 */
    private void initChannelName() {
        // channelName keeps its default "" if the meta-data is missing, the key is absent, or the
        // package lookup fails.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.getString("UMENG_CHANNEL") != null) {
                channelName = appInfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 获取自家广告列表，填充 myAdAllList */
    private void getMyAdListData() {
        // Only the token and a device code are sent, so the request also goes out for a user who
        // is not logged in.
        ArrayMap<String, Object> requestParams = new ArrayMap<>(3);
        requestParams.put("token", consumer.getToken());
        requestParams.put("device", 2);
        submitToServer(getMyAdListUrl, requestParams, new HttpRequestUtil.HttpRequestResultInterface() {
            @Override
            public void requestSucceedResult(String requestCode, String requestUrl, String json_data) {
                try {
                    JSONObject jsonObject = new JSONObject(json_data);
                    // Any code other than 200 leaves myAdAllList as it was.
                    if (jsonObject.getInt("code") != 200) {
                        return;
                    }
                    // A missing "data" or "list" throws here. The catch below then leaves the old
                    // list untouched.
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                    // Entries are parsed into a temporary list first. The shared list is cleared
                    // and refilled only after every entry parses, so readers never see a
                    // half-built list.
                    List<MyAd> adList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        MyAd myAd = new MyAd();
                        // optInt and optString fall back to 0 and "" for missing fields instead of
                        // throwing.
                        myAd.setType(object.optInt("type"));
                        myAd.setPic(object.optString("pic"));
                        myAd.setJump_type(object.optInt("jump_type"));
                        myAd.setJump_url(object.optString("jump_url"));
                        adList.add(myAd);
                    }
                    myAdAllList.clear();
                    myAdAllList.addAll(adList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailureMessage(String requestCode, String requestUrl, RequestFailureCode failureCode) {
                LogTools.println("test", "自家广告获取失败=" + failureCode);
            }
        });
    }

    /**
     * 上报任务完成（分享、定时领取、插屏广告关闭等），奖励以服务器为准，成功后更新本地金币数
     */
    public static void completeTaskToServer(int taskId) {
        // An id of 0 is treated as no logged-in user, and nothing is sent.
        if (consumer.getId() == 0) {
            return;
        }
        ArrayMap<String, Object> requestParams = new ArrayMap<>(5);
        requestParams.put("token", consumer.getToken());
        requestParams.put("device", 2);
        requestParams.put("task_id", taskId);
        // The sign comes from the token plus a per-endpoint name, which here matches the method
        // name. Each reporting method passes its own name.
        requestParams.put("sign", BasicUtil.getAvertBrushMD5Str(consumer.getToken(), "completeTaskToServer"));
        // The response is handled by the shared coinResultImpl, which only updates the coin count.
        submitToServer(completeTaskUrl, requestParams, coinResultImpl);
    }

    /**
     * 看激励视频/全屏视频获得奖励
     */
    public static void getLookJLAudioAward(String taskId, String coins) {
        // Same guard as completeTaskToServer. taskId and coins are sent as strings exactly as the
        // caller gave them.
        if (consumer.getId() == 0) {
            return;
        }
        ArrayMap<String, Object> requestParams = new ArrayMap<>(5);
        requestParams.put("token", consumer.getToken());
        requestParams.put("device", 2);
        requestParams.put("task_id", taskId);
        requestParams.put("coins", coins);
        requestParams.put("sign", BasicUtil.getAvertBrushMD5Str(consumer.getToken(), "getLookJLAudioAward"));
        submitToServer(lookJLAudioAwardUrl, requestParams, coinResultImpl);
    }

    /**
     * 累计用户的浏览时长（阅读、看视频），满一次上报值后提交服务器。
     * 两次调用间隔过长视为离开，那一段不计入。
     */
    public static void actionToAddUserLookTime() {
        // Each call measures the time since the previous call. Every call updates lastLookTime,
        // even one that gets discarded below.
        long nowTime = System.currentTimeMillis();
        long spaceTime = nowTime - lastLookTime;
        lastLookTime = nowTime;
        // Zero or negative gaps (a repeat in the same millisecond, or the clock moving back) are
        // skipped, and so are gaps over a minute. The first call always lands here because
        // lastLookTime starts at 0. Example: calls at 0 s, 30 s and 60.5 s add 30000 and then
        // 30500 ms.
        if (spaceTime <= 0 || spaceTime > LOOK_TIME_MAX_SPACE) {
            return;
        }
        lookTimeNotReport += spaceTime;
        // Without a logged-in user, time keeps building up and is sent on the first qualifying
        // call after login.
        if (lookTimeNotReport < LOOK_TIME_REPORT_SPACE || consumer.getId() == 0) {
            return;
        }
        // Continuing the example, 60500 ms gives lookSeconds 60, and 500 ms carries over to the
        // next report.
        long lookSeconds = lookTimeNotReport / 1000;
        // The carried-over remainder is cleared before the request is sent. If the request fails,
        // those seconds are not retried.
        lookTimeNotReport = lookTimeNotReport % 1000;
        ArrayMap<String, Object> requestParams = new ArrayMap<>(5);
        requestParams.put("token", consumer.getToken());
        requestParams.put("device", 2);
        requestParams.put("look_time", lookSeconds);
        requestParams.put("sign", BasicUtil.getAvertBrushMD5Str(consumer.getToken(), "actionToAddUserLookTime"));
        submitToServer(addUserLookTimeUrl, requestParams, new HttpRequestUtil.HttpRequestResultInterface() {
            @Override
            public void requestSucceedResult(String requestCode, String requestUrl, String json_data) {
                try {
                    JSONObject jsonObject = new JSONObject(json_data);
                    // The level fields are updated only on code 200 with a "data" object present.
                    if (jsonObject.getInt("code") == 200 && jsonObject.optJSONObject("data") != null) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Each optInt falls back to the consumer's current value, so a key missing
                        // from the response leaves that field unchanged.
                        consumer.setNow_value(data.optInt("online_time", consumer.getNow_value()));
                        consumer.setUpgrade_AllValue(data.optInt("next_online", consumer.getUpgrade_AllValue()));
                        consumer.setLevel(data.optInt("level", consumer.getLevel()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailureMessage(String requestCode, String requestUrl, RequestFailureCode failureCode) {
                LogTools.println("test", "浏览时长上报失败=" + failureCode);
            }
        });
    }

    /** 任务奖励的返回：更新本地金币数 */
    private static HttpRequestUtil.HttpRequestResultInterface coinResultImpl = new HttpRequestUtil.HttpRequestResultInterface() {
        // One shared instance serves both reward endpoints, and the logged requestUrl tells their
        // responses apart.
        @Override
        public void requestSucceedResult(String requestCode, String requestUrl, String json_data) {
            try {
                JSONObject jsonObject = new JSONObject(json_data);
                LogTools.println("test", requestUrl + " code=" + jsonObject.getInt("code"));
                if (jsonObject.getInt("code") == 200 && jsonObject.optJSONObject("data") != null) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The coin count changes only when the response includes "money". Other
                    // successful responses leave it as it is.
                    if (data.has("money")) {
                        consumer.setCoinNum(data.getInt("money"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void requestFailureMessage(String requestCode, String requestUrl, RequestFailureCode failureCode) {
            LogTools.println("test", requestUrl + "请求失败=" + failureCode);
        }
    };

    /**
     * 提交请求。调用方可能在子线程（如分享回调），请求工具类需在主线程创建（内含Handler），
     * 所以统一切回主线程再提交。
     */
    private static void submitToServer(final String url, final ArrayMap<String, Object> requestParams,
                                       final HttpRequestUtil.HttpRequestResultInterface resultImpl) {
        // The post runs on the main looper whatever thread called in, so OkHttpRequestUtil is
        // always built there. The request starts on a later pass of the main loop, not during this
        // call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new OkHttpRequestUtil(resultImpl).submitHttpRequest_PostRequest(url, requestParams);
            }
        });
    }
}
