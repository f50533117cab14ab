package com.lorrovia.connotationtalk.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;

import com.lorrovia.connotationtalk.b.ContentItem;
import com.lorrovia.connotationtalk.b.UserInfo;
import com.lorrovia.connotationtalk.c.UserCache;
import com.lorrovia.connotationtalk.f.ErrorHandler;
import com.lorrovia.connotationtalk.f.FrescoConfigFactory;
import com.lorrovia.connotationtalk.f.Logger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mob.MobSDK;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds process-wide state in static fields. They are filled in onCreate, so anything reading them
 * before the application is created sees null or 0.
 */
public class AppApplication extends Application{
    //获取全局上下文
    public static Context appContext;
    public static UserInfo userInfo = new UserInfo();
    public static boolean isFlagC = false;
    public static boolean isFlagD = false;
    public static boolean isFlagE= false;

    public static int screenWidth;
    public static int screenHeight;
    /** 获取外部存储系统根路径 */
    private static String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    /** 图片目录 */
    public static String imageDirectory = externalStorageDir + "/connotationtalk/images/";
    public static ArrayList<ContentItem> pendingItems = new ArrayList<>();
    /** 全局线程池 */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(5);
    /** activity管理栈 */
    public static ArrayList<Activity> activityStack = new ArrayList<>();
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化获取上下文
        appContext = getApplicationContext();
        // Screen size in pixels, captured once at startup. This class never refreshes it.
        screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight = AppApplication.appContext.getResources().getDisplayMetrics().heightPixels;
        // Order matters: the Fresco pipeline config is built from appContext, which must already
        // be set above.
        initFrescoAndFont();
        initUserInfo();//1. 初始化用户信息
        Logger.log("test", "getIMEI==" + ErrorHandler.getImei(appContext));
        Logger.log("test", "渠道=" + ErrorHandler.getChannel() + "--包名=" + getPackageName() + "--版本=" + ErrorHandler.getVersionName());
        initSdks();//2. 初始化第三方sdks

    }

    /** 初始化第三方sdks（MobSDK、友盟统计） */
    private void initSdks() {
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_APP_KEY");
        UMConfigure.setLogEnabled(false);//友盟统计注册，关闭日志输出

    }

    private void initFrescoAndFont() {
        Fresco.initialize(this, FrescoConfigFactory.getImagePipelineConfig(appContext));
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = 1;//这里设置为1,即正常大小，表示不随系统字体的设置而改变字体的大小
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        cdc.sed.yff.a_2.a(this).a(ErrorHandler.sdkAppId, ErrorHandler.sdkAppSecret, ErrorHandler.sdkTestMode);
    }

    /** 初始化用户信息 */
    private void initUserInfo() {
        //先将本地缓存数据读取到app中
        UserCache userCache = new UserCache(this);
        // Replaces the default UserInfo created in the field initializer with what the cache
        // returns.
        userInfo = userCache.readUserInfo();//然后将userInfo中的值初始化
        Logger.log("id="+userInfo.getId());
    }

    /**
     * 结束类名中包含指定字符串的Activity
     */
    public static void finishActivitiesContaining(String name) {
        // Matches on a substring of the fully qualified class name, so "Main" also finishes an
        // activity whose class name merely contains it. Null entries are skipped.
        for (Activity activity : activityStack) {
            if (activity != null && activity.getClass().getName().contains(name)) {
                activity.finish();
            }
        }
    }
}
