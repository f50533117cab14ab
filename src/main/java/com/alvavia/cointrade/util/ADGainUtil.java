/*
 * Loads native express ads from one of two ad SDKs and reports them to the listener as an ADGain
 * tagged by source: type 0 holds the TTAdSdk ads and type 1 the com.qq.e views. Each loader
 * replaces the adGain field with its latest result. onDestroy destroys the ads in that one stored
 * result according to its type. When the listener is null, nothing is stored.
 */
package com.alvavia.cointrade.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.alvavia.cointrade.bean.ADGain;
import com.alvavia.cointrade.config.TXADConfing;

import java.util.ArrayList;
import java.util.List;

public class ADGainUtil {

    private Context context;
    private ADGain adGain;
    private ADGainUtilImpl impl;

    /**
     * Success receives the wrapped batch, while failure carries no detail about the error.
     */
    public interface ADGainUtilImpl{
        void getADMessageSucceed(ADGain adGain);
        void getADMessageFail();
    }

    public ADGainUtil(Context context, ADGainUtilImpl impl) {
        this.context = context;
        this.impl = impl;
    }

    /**
     * //头条广告
     * @param adCodeID 广告id
     * @param expressWidth 广告位宽
     * @param imageWidth 广告图片宽度px
     * @param imageHeight 广告图片高度px
     * @param adCount 广告的个数
     */
    public void getCSJADMessage(String adCodeID, int expressWidth, int imageWidth, int imageHeight, int adCount){
        // The listener is anonymous and the SDK calls it later; this method returns as soon as the
        // request is issued.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCodeID)
                .setNativeAdType(2)
                .setSupportDeepLink(false)
                .setAdCount(adCount)
                //此参数为广告展示宽高
                .setExpressViewAcceptedSize(expressWidth,0)
                //此参数为广告图片宽高
                .setImageAcceptedSize(imageWidth,imageHeight)
                .build();
        //请求广告
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                if (impl != null){
                    impl.getADMessageFail();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is reported as a failure, not as a success with no ads.
                if (null == ads || ads.size() == 0) {
                    if (impl != null){
                        impl.getADMessageFail();
                    }
                    return;
                }
                // The SDK's list is copied into a new ArrayList that the ADGain holds.
                if (impl != null){
                    adGain = new ADGain();
                    adGain.setType(0);
                    List<TTNativeExpressAd> csjAds = new ArrayList<>();
                    csjAds.addAll(ads);
                    adGain.setCsjAds(csjAds);
                    impl.getADMessageSucceed(adGain);
                }
            }
        });
    }


    /**
     * 腾讯广告
     *
     * @param adCount
     */
    public void getTXADMessage(int adCount) {
        // Requests full-width views with automatic height, using the app and position IDs from
        // TXADConfing. Unlike the TTAdSdk path, onADLoaded reports an empty list as a success.
        NativeExpressAD mADManager = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), TXADConfing.Tencent_AD_APPID, TXADConfing.Tencent_AD_NATIVE_POSID, new NativeExpressAD.NativeExpressADListener() {
            // 信息流广告请求成功
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (impl != null){
                    adGain = new ADGain();
                    adGain.setType(1);
                    List<NativeExpressADView> txADList = new ArrayList<>();
                    txADList.addAll(list);
                    adGain.setTxADList(txADList);
                    impl.getADMessageSucceed(adGain);
                }
            }

            // 信息流广告请求失败
            @Override
            public void onNoAD(AdError adError) {
                if (impl != null){
                    impl.getADMessageFail();
                }
            }

            // 广告可见
            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            // 广告点击
            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {

            }

            // 广告被关闭
            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {

            }

            // 点击广告后即将弹出应用内广告页
            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            // 关闭广告内弹出的应用内广告页
            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }

            // 点击广告离开当前应用时回调
            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            // 渲染失败
            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            // 渲染成功
            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }
        });
        // Starts the load; results arrive in onADLoaded or onNoAD.
        mADManager.loadAD(adCount);
    }

    /**
     * Releases only the last stored batch, so a batch replaced by a later load is not destroyed
     * here. Does nothing when no batch was stored.
     */
    public void onDestroy() {
        if (adGain != null) {
            switch (adGain.getType()) {
                case 1:
                    //广告不再使用时调用destroy()释放资源
                    if (adGain.getTxADList() != null && !adGain.getTxADList().isEmpty()) {
                        for (NativeExpressADView adView : adGain.getTxADList()) {
                            adView.destroy();
                        }
                    }
                    break;
                case 0:
                    if (adGain.getCsjAds() != null && !adGain.getCsjAds().isEmpty()) {
                        for (TTNativeExpressAd expressAd : adGain.getCsjAds()) {
                            expressAd.destroy();
                        }
                    }
                    break;
            }
        }
    }
}
