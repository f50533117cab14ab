/*
 * Reward popup that shows the earned coin count, a close countdown and a space for one feed ad.
 * The constructor starts an asynchronous feed ad request, then builds the view and starts a
 * once-per-second countdown on the handler. The handler makes the close icon visible once the
 * count reaches zero, and the back key is swallowed while the dialog is showing. When an ad
 * arrives, its callback posts a message to the handler, which fills the ad panel on the thread
 * that created the dialog. getADMessageSucceed offers a second way to fill the panel from a
 * ready-made express ad view.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.ADGain;
import com.alvavia.cointrade.util.ADGainUtil;
import com.alvavia.cointrade.util.BasicUtil;

import java.util.ArrayList;
import java.util.List;

/*金币奖励弹窗，展示广告信息*/
public class CoinAward_ADShowDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener,ADGainUtil.ADGainUtilImpl {
    /**
     * Message code for countdown ticks; the ad-loaded message uses the separate literal 456.
     */
    private final int change_time_code=232221;
    /**
     * Countdown length in seconds; time starts from this value and the handler counts it down to
     * zero.
     */
    private int maxVerifyTime = 4;
    private int time = maxVerifyTime;
    private int taskId;
    private Intent intent;
    private Context context;
    private Button btn_goAD;
    private LinearLayout layout_ad;
    private TextView tv_closeTime;
    private ImageView iv_close;
    private SimpleDraweeView iv_pic,iv_csjlogo;
    private TextView tv_adTitle;
    /**
     * First ad from the latest feed load. The load callback sets it before sending message 456,
     * and only the handling of that message reads it.
     */
    private TTFeedAd ttFeedAd;


    public CoinAward_ADShowDialog(Context context, String coinNum, int taskId) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        this.taskId = taskId;
        // The ad request starts before the view exists. The panel fields it needs are filled by
        // setCustomView right after, before the handler on this thread can process the ad message.
        getChuanSanJiaAD();
        setCustomView(coinNum);
    }


    /**
     * Bound to the creating thread's looper, so both the countdown and the ad rendering touch
     * views on that thread.
     */
    private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case change_time_code:
                    // Trace with maxVerifyTime 4: ticks show 3, 2, 1, 0 one second apart, and the
                    // next tick after 0 hides the counter and shows the close icon, about five
                    // seconds after setup.
                    if (time==0) {
                        tv_closeTime.setVisibility(View.GONE);
                        iv_close.setVisibility(View.VISIBLE);
                    } else {
                        if (time > 0) {
                            time--;
                        }
                        tv_closeTime.setText(time+"");
                        handler.sendEmptyMessageDelayed(change_time_code, 1000);
                    }
                    break;

                case 456:
                    layout_ad.setVisibility(View.VISIBLE);
                    // The title is source--description when a source exists, otherwise just the
                    // description.
                    if(!TextUtils.isEmpty(ttFeedAd.getSource())){
                        tv_adTitle.setText(ttFeedAd.getSource()+"--"+ttFeedAd.getDescription());
                    }else{
                        tv_adTitle.setText(ttFeedAd.getDescription());
                    }
                    if(!ttFeedAd.getImageList().isEmpty()){
                        iv_pic.setImageURI(Uri.parse(ttFeedAd.getImageList().get(0).getImageUrl()));
                    }
                    iv_csjlogo.setImageBitmap(ttFeedAd.getAdLogo());
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(btn_goAD);
                    clickViews.add(layout_ad);
                    ViewGroup container = (ViewGroup)findViewById(R.id.layout_ad);
                    // Registers the button and the panel as both click and creative-click views,
                    // so taps on either are handled by the ad SDK; the listener callbacks do
                    // nothing here.
                    ttFeedAd.registerViewForInteraction(container, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {

                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {

                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                        }
                    });
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取穿山甲广告
     */
    private void getChuanSanJiaAD(){
        //创建信息流广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppApplication.AD_CHUANSHANJIA_ZIXUANRAN_MESSAGEAD_LISTCODE) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(3) //请求广告数量
                .build();
        //请求广告，调用feed广告异步请求接口，加载到广告后，拿到广告素材自定义渲染
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {

                // With no ads the panel stays untouched; of up to three requested ads, only the
                // first is kept.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                ttFeedAd = ads.get(0);
                if (handler != null) {
                    handler.sendEmptyMessage(456);
                }

            }
        });
    }

    /**
     * Builds the view, caches the ad panel widgets for the handler, wires the buttons and posts
     * the first countdown tick one second out. The coin text gets the 金币 suffix, e.g. "50" becomes
     * "50金币".
     */
    private void setCustomView(String coinNum) {
        LayoutInflater inflater = this.getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_coinaward_adshow, null);
        setCanceledOnTouchOutside(false);
        setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) mView.findViewById(R.id.tv_moneyNum)).setText(coinNum+"金币");
        setOnKeyListener(this);
        layout_ad=mView.findViewById(R.id.layout_ad);
        btn_goAD=mView.findViewById(R.id.btn_goAD);
        tv_adTitle=mView.findViewById(R.id.tv_adTitle);
        iv_pic = (SimpleDraweeView)mView.findViewById(R.id.iv_pic);
        iv_csjlogo=mView.findViewById(R.id.iv_csjlogo);
        tv_closeTime=mView.findViewById(R.id.tv_closeTime);
        iv_close=mView.findViewById(R.id.iv_close);
        mView.findViewById(R.id.btn_fb).setOnClickListener(this);
        mView.findViewById(R.id.iv_close).setOnClickListener(this);
        handler.sendEmptyMessageDelayed(change_time_code, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                closeDialg();
                break;
            case R.id.btn_fb: //去看视频
                closeDialg();
                BasicUtil.startShowADJLAudioTaskPage(context, taskId + "");
                break;
        }
    }

    private void closeDialg() {
        this.dismiss();
    }

    @Override
    public void getADMessageSucceed(ADGain adGain) {
        if(adGain==null){
            return;
        }
        // Type 0 takes the first express ad from getCsjAds, adds its view and renders it; type 1
        // does the same with the first view from getTxADList. Other types and empty lists leave
        // the panel unchanged.
        switch (adGain.getType()){
            case 0:
                if(adGain.getCsjAds()==null||adGain.getCsjAds().isEmpty()){
                    return;
                }
                layout_ad.addView(adGain.getCsjAds().get(0).getExpressAdView());
                adGain.getCsjAds().get(0).render();
                break;
            case 1:
                if(adGain.getTxADList()==null||adGain.getTxADList().isEmpty()){
                    return;
                }
                layout_ad.addView(adGain.getTxADList().get(0));
                adGain.getTxADList().get(0).render();
                break;
        }

    }

    @Override
    public void getADMessageFail() {

    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Swallows non-repeated back key events while the dialog is showing, which keeps back from
        // closing it; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isShowing()) {
            return true;
        }
        return false;
    }
}
