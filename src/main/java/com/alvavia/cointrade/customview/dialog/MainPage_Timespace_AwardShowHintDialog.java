/*
 * Shows a countdown-reward hint that outside touches cannot close. Right after building its view,
 * it asks ADGainUtil for an ad to embed in layout_ad. Results come back through the ADGainUtilImpl
 * callbacks: on success, the first entry of the list matching the ad type is added and rendered;
 * on failure, nothing is added. Both the cancel button and cancel() release the util with
 * onDestroy.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.ADGain;
import com.alvavia.cointrade.util.ADGainUtil;

/**
 * 倒计时奖励可领取的弹框
 */

public class MainPage_Timespace_AwardShowHintDialog extends Dialog implements View.OnClickListener, ADGainUtil.ADGainUtilImpl {
    private Context context;
    private LinearLayout layout_ad;
    private ADGainUtil adGainUtil;

    public MainPage_Timespace_AwardShowHintDialog(Context context) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        setCustomView();
        // The util is created after setCustomView, so layout_ad already exists if the success
        // callback arrives at once.
        adGainUtil = new ADGainUtil(context, this);
        adGainUtil.getCSJADMessage(AppApplication.AD_CHUANSHANJIA_DIALOG_MESSAGEAD_LISTCODE, 300, 100, 56, 1);
    }

    /**
     * 加载弹框视图
     */
    private void setCustomView() {
        View view = getLayoutInflater().inflate(R.layout.dialog_mainpage_timespace_awardshowhint, null);
        setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, layoutParams);
        layout_ad = (LinearLayout) view.findViewById(R.id.layout_ad);
        TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        // Html.fromHtml is needed so that the font tag turns the coin range red.
        tv_hint.setText(Html.fromHtml("倒计时结束可领取奖励，每次倒计时不超过1个小时。每次可领取<font color='#FF0000'>20-100</font>金币。"));
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                closeDialg();
                break;
        }
    }

    /**
     * The button path calls dismiss, not cancel(), so the util has to be destroyed here as well.
     */
    private void closeDialg() {
        this.dismiss();
        if (adGainUtil != null)
            adGainUtil.onDestroy();
    }

    @Override
    public void cancel() {
        // This covers Back presses and other cancel calls; the util is released after the base
        // class has cancelled.
        super.cancel();
        if (adGainUtil != null)
            adGainUtil.onDestroy();
    }

    @Override
    public void getADMessageSucceed(ADGain adGain) {
        if (null == adGain)
            return;
        // Type 0 adds the express view of the first getCsjAds entry, and type 1 adds the first
        // getTxADList entry, which is itself a view. Any other type is ignored, and a null or
        // empty list returns without adding anything.
        switch (adGain.getType()) {
            case 0:
                if (adGain.getCsjAds() == null || adGain.getCsjAds().isEmpty())
                    return;
                layout_ad.addView(adGain.getCsjAds().get(0).getExpressAdView());
                adGain.getCsjAds().get(0).render();
                break;
            case 1:
                if (adGain.getTxADList() == null || adGain.getTxADList().isEmpty())
                    return;
                layout_ad.addView(adGain.getTxADList().get(0));
                adGain.getTxADList().get(0).render();
                break;
        }
    }

    @Override
    public void getADMessageFail() {

    }
}
