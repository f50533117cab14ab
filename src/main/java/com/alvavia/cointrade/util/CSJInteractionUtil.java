/*
 * Loads one interstitial express ad through TTAdSdk, renders it, and reports the outcome to a
 * CSJInteractionImpl callback. startLoadCSJInteractionAD is the entry point. A load error or a
 * render failure calls getCSJInteractionADFail, and a successful render passes the loaded ad to
 * getCSJInteractionADSucceed so the caller can show it. When that ad is later dismissed, the task
 * id given to the constructor is reported through AppApplication.completeTaskToServer.
 */
package com.alvavia.cointrade.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.alvavia.cointrade.application.AppApplication;

import java.util.List;

/**
 * 穿山甲插屏广告
 */

public class CSJInteractionUtil {
    private TTAdNative mttAdNative;
    private Context context;
    private CSJInteractionImpl impl;
    private AdSlot adSlot;
    /**
     * Last loaded ad. onNativeExpressAdLoad sets it and onRenderSuccess reads it, so a second load
     * replaces it.
     */
    private TTNativeExpressAd mTTAd;
    private int taskId;

    public CSJInteractionUtil(Activity context, CSJInteractionImpl impl, int taskId) {
        this.context = context;
        this.impl = impl;
        this.taskId = taskId;
        mttAdNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    //加载插屏广告
    public void startLoadCSJInteractionAD(){
        // The slot is built on the first call only and reused by every later load.
        if(adSlot==null) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(AppApplication.AD_CHUANSHANJIA_INTERACTIONAD_CODE)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(300, 300)
                    .setImageAcceptedSize(640, 320)
                    .build();
        }
        mttAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                if(null!=impl){
                    impl.getCSJInteractionADFail();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // The slot asks for a single ad, so only the first list entry is used.
                // bindAdListener runs before render() so the render callbacks reach impl.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                //广告关闭后上报任务完成
               AppApplication.completeTaskToServer(taskId);
            }

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if(null!=impl){
                    impl.getCSJInteractionADFail();
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp

                //渲染成功后回调此接口
                if(null!=impl){
                    impl.getCSJInteractionADSucceed(mTTAd);
                }
            }
        });
    }

    /**
     * Callback supplied by the caller. It is null-checked before every call, so a null impl just
     * drops the result.
     */
    public interface CSJInteractionImpl{
        void getCSJInteractionADSucceed(TTNativeExpressAd mTTAd);
        void getCSJInteractionADFail();
    }
}
