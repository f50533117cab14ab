/*
 * Loads and shows a rewarded video ad for a task, with a loading layer until it is ready.
 * onCreateView gets the ad manager and loader, and init requests the ad, tagging it with the
 * consumer id, the task id and a 100-coin reward. The load listener sends message 10 to show the
 * ad or a delayed message 20 on error. The handler then either shows the ad or toasts and
 * finishes. The ad's listener reports the task with "100" on show and finishes on close, and a
 * download listener tracks whether an app download has become active.
 */
package com.alvavia.cointrade.activity.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.util.LogTools;
import com.alvavia.cointrade.util.OwerToastShow;

/**
 * 激励视屏
 */
public class AD_CSJJLVideoActivity extends BasicActivity {

    private TTAdNative mttAdNative;
    /**
     * The loaded ad, held from the load callback until the handler shows it, then set to null.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private EasyLayerFrameLayout easy_layout;
    private String taskId;
    /**
     * Set true on the first onDownloadActive and back to false on onIdle.
     */
    private boolean mHasShowDownloadActive = false;     //是否开始下载标志，（防止重复）

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad_csjvideo);
        // May be null; onAdShow skips the award call in that case.
        taskId = getIntent().getStringExtra("taskId");
        //穿山甲对象
        TTAdManager adManager = TTAdSdk.getAdManager();
        adManager.requestPermissionIfNecessary(AD_CSJJLVideoActivity.this);
        mttAdNative = adManager.createAdNative(this);
        init();
    }

    private void init() {
        easy_layout = (EasyLayerFrameLayout) findViewById(R.id.easy_layout);
        easy_layout.showLoadingView();
        // The user id is built as "" + id. Media extra is "" + taskId, so a null taskId is sent as
        // the text "null". The reward name and amount are fixed at 金币 and 100.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppApplication.AD_CHUANSHANJIA_JILIAD_CODE)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080,1920)
                .setRewardName("金币")
                .setRewardAmount(100)
                .setUserID("" + AppApplication.consumer.getId())
                .setMediaExtra("" + taskId)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        mttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                // handler is nulled in onDestroy, so a late error is ignored.
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what = 20;
                msg.obj = s;
                // Delayed 2000 ms so the loading view stays visible for two seconds before the
                // error toast and finish.
                handler.sendMessageDelayed(msg, 2000);
            }

            @Override
            public void onRewardVideoCached() {
                LogTools.println("test", "onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogTools.println("test", "rewardVideoAd loaded");
                mttRewardVideoAd = ad;
                // This only queues message 10; the handler processes it later from its message
                // queue, not inline here.
                handler.sendEmptyMessage(10);
                //设置广告互动监听回调
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        // Reports the award only when a task id was passed in.
                        if (taskId != null) {
                            AppApplication.getLookJLAudioAward(taskId, "100");
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        // Closing the ad finishes the activity, which is the usual exit because
                        // the back key is blocked.
                        finish();
                    }

                    @Override
                    public void onVideoComplete() {
                        LogTools.println("test", "获取奖励");
                    }

                    @Override
                    public void onVideoError() {
                        LogTools.println("test", "rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }

                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // Flips the flag only on the first active report; later progress callbacks
                        // leave it true.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (mttRewardVideoAd != null) {
                        easy_layout.showNormalView();
                        // The loading layer is reset and then hidden before the rewarded video is
                        // shown.
                        easy_layout.setVisibility(View.GONE);
                        // Shown with the custom scene type and the scene label "scenes_test".
                        mttRewardVideoAd.showRewardVideoAd(AD_CSJJLVideoActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                        // Cleared so a repeated message 10 toasts 加载失败 instead of showing the same
                        // ad again.
                        mttRewardVideoAd = null;
                    } else {
                        OwerToastShow.show("加载失败!");
                    }
                    break;
                case 20:
                    //有错误
                    OwerToastShow.show(msg.obj.toString());
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing all callbacks and messages cancels any pending delayed message 20; nulling
            // handler makes late load callbacks return early.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (mttAdNative != null) {
            mttAdNative = null;
        }
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd = null;
        }
    }

    /**
     * Consumes only the back key; other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽手机返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
