/*
 * Shows one full-screen video ad as soon as it loads, with a loading layer until then.
 * onCreateView gets the ad manager and loader, and init requests a vertical ad. The load listener
 * passes results to the handler: message 10 means the ad loaded and should be shown, and message
 * 20 means an error, which after a 2 s delay shows the error text and finishes. onAdShow reports
 * the task id with a fixed "100", and onAdClose finishes the activity. The back key is swallowed,
 * so the screen ends only through ad close or error.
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
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.util.OwerToastShow;

/**
 * 全屏视频广告
 */
public class AD_CSJFullScreenVideoActivity extends BasicActivity {

    private TTAdNative mttAdNative;
    /**
     * The loaded ad, held only from the load callback until the handler shows it; it is cleared
     * right after the show call.
     */
    private TTFullScreenVideoAd mttFullVideoAd;
    private EasyLayerFrameLayout easy_layout;
    private String taskId;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad_csjvideo);
        // May be null if the extra is absent; it is passed unchanged to getLookJLAudioAward when
        // the ad is shown.
        taskId = getIntent().getStringExtra("taskId");

        TTAdManager adManager = TTAdSdk.getAdManager();
        adManager.requestPermissionIfNecessary(AD_CSJFullScreenVideoActivity.this);
        mttAdNative = adManager.createAdNative(this);
        init();
    }

    private void init() {
        easy_layout = (EasyLayerFrameLayout) findViewById(R.id.easy_layout);
        easy_layout.showLoadingView();
        // The slot asks for the full-screen code id, a 1080x1920 accepted image size, vertical
        // orientation and deep link support.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppApplication.AD_CHUANSHANJIA_FULLSCREENAD_CODE)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        mttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                // onDestroy sets handler to null, so an error that arrives after destruction is
                // dropped instead of posting to a dead screen.
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what = 20;
                msg.obj = s;
                // The 2000 ms delay keeps the loading view up for two seconds before the toast
                // appears and the activity finishes.
                handler.sendMessageDelayed(msg, 2000);
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                AD_CSJFullScreenVideoActivity.this.mttFullVideoAd = ttFullScreenVideoAd;
                // The interaction listener is attached before message 10 is sent, so the show and
                // close callbacks are in place when the ad is displayed.
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        AppApplication.getLookJLAudioAward(taskId, "100");
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        // Closing the ad is the normal exit path, because onKeyDown blocks back.
                        finish();
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                handler.sendEmptyMessage(10);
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
                    if (mttFullVideoAd != null) {
                        easy_layout.showNormalView();
                        // The loading layer is reset and then hidden completely before the ad is
                        // shown.
                        easy_layout.setVisibility(View.GONE);
                        mttFullVideoAd.showFullScreenVideoAd(AD_CSJFullScreenVideoActivity.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                        // Cleared after showing, so a second message 10 falls into the else branch
                        // and toasts instead of showing the same ad twice.
                        mttFullVideoAd = null;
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
            // Dropping queued messages cancels a pending delayed message 20, so no toast or finish
            // fires after destruction; nulling the field makes onError's null check return early.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (mttAdNative != null) {
            mttAdNative = null;
        }
        if (mttFullVideoAd != null) {
            mttFullVideoAd = null;
        }
    }

    /**
     * Returns true only for KEYCODE_BACK, which consumes it; every other key returns false without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽手机返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
