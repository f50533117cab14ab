/*
 * Main screen with two bottom tabs, each backed by a fragment, plus login-gated publishing,
 * first-launch guides and a server-driven activity banner. onInit opens the home tab through
 * selectTab, shows the onboarding tip, records the first launch in SharedPreferences and requests
 * the activity info. selectTab creates each fragment once and then only hides and shows them in
 * one transaction; currentTab decides which icons it recolours. A successful reply fills the
 * static adConfig and, when enabled, calls showAdvertBanner. That method sizes the banner from the
 * cached image file, or starts loading the image and calls itself again once it is cached. Back
 * exits only on a second press within 1.5 seconds.
 */
package com.lorrovia.connotationtalk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.activity.login.WeixinLoginActivity;
import com.lorrovia.connotationtalk.activity.publish.PublishIntensionActionActivity;
import com.lorrovia.connotationtalk.application.AppApplication;
import com.lorrovia.connotationtalk.bean.ContentItem;
import com.lorrovia.connotationtalk.bean.AdConfig;
import com.lorrovia.connotationtalk.customview.dialog.PublishTypeDialog;
import com.lorrovia.connotationtalk.fragment.main.HomeFragment;
import com.lorrovia.connotationtalk.fragment.main.MeFragment;
import com.lorrovia.connotationtalk.net.ApiClient;
import com.lorrovia.connotationtalk.net.ErrorType;
import com.lorrovia.connotationtalk.net.RequestCallback;
import com.lorrovia.connotationtalk.util.ErrorHandler;
import com.lorrovia.connotationtalk.util.GuidePageTip;
import com.lorrovia.connotationtalk.util.OnboardingTip;
import com.lorrovia.connotationtalk.util.ResponseUtils;
import com.lorrovia.connotationtalk.util.ToastUtils;
import com.facebook.b.a.h;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity2 implements View.OnClickListener, PublishTypeDialog.OnPublishTypeListener, RequestCallback {

    /**
     * These ids are only switch labels. Being final with constant initialisers makes them constant
     * variables, which Java requires for case labels.
     */
    private final int intensionTabId = 1001;//正能量页
    private final int meTabId = 1003;//个人中心
    /**
     * -100 matches no tab, so the first selectTab takes the full path, and updateTabIcon(-100,
     * false) changes nothing.
     */
    private int currentTab = -100;//当前tab

    private FragmentManager fragmentManager;

    private HomeFragment homeFragment;//主页
    private MeFragment meFragment;//个人中心

    /**
     * Starting at 0 makes the first Back press always show the toast, because the current time
     * minus 0 exceeds 1500.
     */
    private long lastBackPressTime = 0L;

    private String advertPath = "/Dapi/Public/getActivity";
    private ApiClient requestClient = new ApiClient(this);

    /**
     * Static, so it holds the result of the last successful reply beyond this instance; it stays
     * null until one arrives.
     */
    public static AdConfig adConfig;

    @Override
    public void onInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        findViewById(R.id.iv_actionClose).setOnClickListener(this);

        //实例化fragment管理器
        fragmentManager = obtainFragmentManager();
        //默认Tab页
        selectTab(intensionTabId);

        //显示新手引导提示
        showOnboardingTip();
        //检测是否第一次登录
        checkFirstLaunch();

        //请求新年活动广告
        requestActivityInfo();
    }

    //设置新手引导提示
    private void showOnboardingTip() {
        OnboardingTip onboardingTip = new OnboardingTip(MainActivity.this);
        onboardingTip.show(0);
    }

    //检测是否第一次登录
    private void checkFirstLaunch() {
        //是否为第一次启动
        SharedPreferences sp = getSharedPreferences("connotationTalk", MODE_PRIVATE);
        // A missing key reads as 0, so a fresh install counts as a first launch.
        boolean isFirstInto = (sp.getInt("isFirstInto", 0) == 0);//进入主页后修改isFirstIn=1,即非第一次登录

        if (isFirstInto) {
            //将isFirstInto工程信息跟新为1
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("isFirstInto", 1);
            // commit writes synchronously, so the flag is stored before the guide opens, and later
            // launches skip the guide.
            editor.commit();
            //弹出引导页面
            GuidePageTip guidePageTip = new GuidePageTip();
            guidePageTip.show(MainActivity.this);
        }
    }

    /**
     * Tapping the tab that is already current goes through selectTab's same-tab branch, which
     * refreshes the home fragment. A pick in the publish dialog comes back through
     * onIntensionSelected.
     */
    public void onClick_Event(final View v) {
        switch (v.getId()) {
            case R.id.relayout_intension:
                selectTab(intensionTabId);
                break;
            case R.id.relayout_publish://发表
                // A login state of 0 is treated as logged out, so a login prompt is shown instead
                // of the dialog.
                if (AppApplication.userInfo.getLoginState() == 0) {
                    //显示是否前往登录界面
                    ErrorHandler.showLoginDialog(MainActivity.this, "该操作需要登录,是否前往登录?", 100);
                } else {
                    PublishTypeDialog publishDialog = new PublishTypeDialog(MainActivity.this, AppApplication.pendingItems);
                    publishDialog.setOnPublishTypeListener(MainActivity.this);
                    publishDialog.show();
                }
                break;
            case R.id.relayout_mePage:
                selectTab(meTabId);
                break;
            default:
                break;
        }
    }

    /**
     * 请求新年活动信息
     */
    private void requestActivityInfo() {
        ArrayMap<String, Object> params = new ArrayMap<>(2);
        params.put("token", AppApplication.userInfo.getToken());
        params.put("device", 2);
        params.put("type", "spring");
        // The reply is handled in onResponse. onError ignores failures, so the banner simply stays
        // hidden.
        requestClient.post(advertPath, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_actionClose:
                // Hides the banner container; only another showAdvertBanner call makes it visible
                // again.
                findViewById(R.id.layout_mainPageAction).setVisibility(View.GONE);
                break;
        }
    }

    //底部tab切换
    private void selectTab(int tabId) {
        // Reselecting the current tab builds no transaction: home refreshes its content and the me
        // tab does nothing.
        if (tabId == currentTab) {
            if (tabId == intensionTabId) {
                //正能量页面返回到初始状态
                if (homeFragment != null) {
                    homeFragment.refresh();
                }
            }
            return;
        }

        //更新新的图标
        updateTabIcon(currentTab, false);
        updateTabIcon(tabId, true);

        currentTab = tabId;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Every existing fragment is hidden first, then the target is added or shown, so only one
        // is visible after the commit.
        hideFragments(transaction);

        switch (currentTab) {
            case intensionTabId:
                // Each fragment is created on its first visit and kept afterwards, so its state
                // survives tab switches.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.mainPage_content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                transaction.commit();
                break;
            case meTabId:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                    transaction.add(R.id.mainPage_content, meFragment);
                } else {
                    transaction.show(meFragment);
                }
                transaction.commit();
                break;
        }
    }

    /**
     * 更新图标
     */
    private void updateTabIcon(int currentTab, boolean isSelected) {
        // Ids other than the two tabs fall through with no change. Selected tabs use the darker
        // 333333 text colour and unselected ones 999999.
        Resources res = getResources();
        switch (currentTab) {
            case intensionTabId:
                ImageView ivIntension = (ImageView) findViewById(R.id.iv_intension);
                TextView tvIntension = (TextView) findViewById(R.id.tv_intension);
                if (isSelected) {
                    ivIntension.setImageResource(R.drawable.icon_mainpage_intensionpage_select);
                    tvIntension.setTextColor(res.getColor(R.color.black_333333));
                } else {
                    ivIntension.setImageResource(R.drawable.icon_mainpage_intensionpage_unselect);
                    tvIntension.setTextColor(res.getColor(R.color.black_999999));
                }
                break;
            case meTabId:
                ImageView ivMePage = (ImageView) findViewById(R.id.iv_mePage);
                TextView tvMePage = (TextView) findViewById(R.id.tv_mePage);
                if (isSelected) {
                    ivMePage.setImageResource(R.drawable.icon_mainpage_mepage_select);
                    tvMePage.setTextColor(res.getColor(R.color.black_333333));
                } else {
                    ivMePage.setImageResource(R.drawable.icon_mainpage_mepage_unselect);
                    tvMePage.setTextColor(res.getColor(R.color.black_999999));
                }
                break;
        }
    }

    // 将所有的Fragment都置为隐藏状态
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks are needed because a fragment exists only after its tab has been opened
        // once.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN event is handled; other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A press at time t shows the toast. A second press at t+1000 gives 1000, which is not
            // over 1500, so the app exits. A press at t+2000 shows the toast again and resets the
            // time.
            if (System.currentTimeMillis() - lastBackPressTime > 1500) {
                ToastUtils.showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                cdc.sed.yff.b.b.c_2.a(this).b();
                finish();
                // After finish, System.exit ends the whole process rather than only this activity.
                System.exit(0);
            }
            // Returning true consumes Back, so the default handling does not finish the activity
            // on the first press.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onIntensionSelected(ContentItem intension) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, PublishIntensionActionActivity.class);
        // The chosen item travels as an Intent extra, so ContentItem has to be Serializable or
        // Parcelable.
        intent.putExtra("intensionType", intension);
        startActivity(intent);
    }

    @Override
    public void onResponse(String api, String url, String response) {
        int status = ResponseUtils.checkStatus(this, response);
        if (status == 200) {
            //请求成功
            if (url.contains(advertPath)) {
                try {
                    JSONObject dataJson = new JSONObject(response).getJSONObject("data");
                    // A missing is_open leaves adConfig unchanged. A key missing further down
                    // leaves a new, partly filled adConfig in place and shows no banner.
                    int isOpen = dataJson.getInt("is_open");
                    adConfig = new AdConfig();
                    adConfig.setH5Url(dataJson.getString("h5_url"));
                    adConfig.setImgUrl(dataJson.getString("img_url"));
                    adConfig.setWechatInviteUrl(dataJson.getString("wechat_invite_url"));
                    adConfig.setFaceInviteUrl(dataJson.getString("face_invite_url"));
                    // The banner needs is_open equal to 1 and both the page URL and the image URL
                    // non-empty.
                    if (isOpen == 1 && !TextUtils.isEmpty(adConfig.getH5Url()) && !TextUtils.isEmpty(adConfig.getImgUrl())) {
                        //显示广告栏
                        showAdvertBanner(adConfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Failures are ignored; the banner container keeps the visibility it already had.
     */
    @Override
    public void onError(String api, String url, ErrorType errorType) {

    }

    /**
     * 显示广告栏
     */
    private void showAdvertBanner(final AdConfig config) {
        SimpleDraweeView svAction = (SimpleDraweeView) findViewById(R.id.sv_action);
        //从缓存图片中获得大小
        com.facebook.a.b_2 resource = (com.facebook.a.b_2) com.facebook.drawee.backends.pipeline.a_2.b().g().a(new h(config.getImgUrl()));
        // A non-null lookup result means the image file is available, so its path is decoded for
        // dimensions only.
        if (resource != null) {
            String absolutePath = resource.c().getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header and fills outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(absolutePath, options);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) svAction.getLayoutParams();
            // The raw pixel size is used as is; a 640x200 image gets a 640x200 px view, whatever
            // the screen density.
            layoutParams.width = options.outWidth;
            layoutParams.height = options.outHeight;
            svAction.setLayoutParams(layoutParams);

            //显示图片
            svAction.setImageURI(Uri.parse(config.getImgUrl()));

            findViewById(R.id.layout_mainPageAction).setVisibility(View.VISIBLE);
            //广告栏图片点击事件
            svAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppApplication.userInfo.getLoginState() == 0) {
                        //直接跳转到登录界面
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, WeixinLoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, NewYearActionWebViewActivity.class);
                        intent.putExtra("h5_url", config.getH5Url());
                        intent.putExtra("requestFriendUrl", config.getWechatInviteUrl());
                        intent.putExtra("face_invite_url", config.getFaceInviteUrl());
                        startActivity(intent);
                    }
                }
            });
        } else {
            // 加载图片
            com.facebook.drawee.backends.pipeline.c_2 controller = (com.facebook.drawee.backends.pipeline.c_2) com.facebook.drawee.backends.pipeline.a_2.a()
                    .a(Uri.parse(config.getImgUrl()))
                    .a(new com.facebook.drawee.b.c_2<com.facebook.imagepipeline.g.f>() {
                        @Override
                        public void a(String s, com.facebook.imagepipeline.g.f imageInfo, Animatable animatable) {
                            //再次重新获取图片
                            com.facebook.a.b_2 resource2 = (com.facebook.a.b_2) com.facebook.drawee.backends.pipeline.a_2.b().g().a(new h(config.getImgUrl()));
                            // Re-entering only on a cache hit means the second call takes the
                            // sizing branch; on a miss the banner stays hidden and no further load
                            // is attempted.
                            if (resource2 != null) {
                                showAdvertBanner(config);
                            }
                        }
                    }).j();
            // Attaching the controller to the view starts the image load that leads to the
            // listener above.
            svAction.setController(controller);
        }
    }
}
