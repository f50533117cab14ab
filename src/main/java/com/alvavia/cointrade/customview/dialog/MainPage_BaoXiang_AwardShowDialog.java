/*
 * Treasure-chest reward popup. Each button dismisses it and then starts one action: the invite
 * page, the rewarded video page for task 27, the lottery web page titled 抽奖, or a Wechat webpage
 * share. The dialog itself is the share listener, so a completed share reports task 28 to the
 * server through AppApplication.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.TurntableWebViewActivity;
import com.alvavia.cointrade.activity.me.RequestFriendActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.util.BasicUtil;

import java.util.HashMap;

/*点击宝箱，弹出奖励队话框*/
public class MainPage_BaoXiang_AwardShowDialog extends Dialog implements View.OnClickListener, PlatformActionListener {
    private Intent intent;
    private Context context;
    private LinearLayout layout_ad;


    public MainPage_BaoXiang_AwardShowDialog(Context context) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        setCustomView();
    }

    private void setCustomView() {
        LayoutInflater inflater = this.getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_mainpage_baoxiang_awardshow, null);
        setCanceledOnTouchOutside(false);
        setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView.findViewById(R.id.btn_goRequest).setOnClickListener(this);
        mView.findViewById(R.id.btn_goLookAudio).setOnClickListener(this);
        mView.findViewById(R.id.btn_choujiang).setOnClickListener(this);
        mView.findViewById(R.id.layout_share_wx).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                closeDialg();
                break;
            case R.id.btn_goRequest: //邀请奖励
                closeDialg();
                intent=new Intent();
                intent.setClass(context, RequestFriendActivity.class);
                context.startActivity(intent);
                break;
            case R.id.btn_goLookAudio: //广告视频
                closeDialg();
                BasicUtil.startShowADJLAudioTaskPage(context, 27 + "");
                break;
            case R.id.btn_choujiang: //抽奖
                closeDialg();
                intent=new Intent();
                // The lottery page gets its title through the "title" extra.
                intent.setClass(context, TurntableWebViewActivity.class);
                intent.putExtra("title", "抽奖");
                context.startActivity(intent);
                break;
            case R.id.layout_share_wx: //分享赚
                closeDialg();
                // Gets the Wechat platform from ShareSDK and sets this dialog as its listener
                // before sharing, so onComplete, onError or onCancel receive the outcome even
                // though the dialog is already dismissed.
                Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams sp = new Platform.ShareParams();
                plat.setPlatformActionListener(this);
                // SHARE_WEBPAGE sends a link card built from the image, title, text and URL set
                // below.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setImageUrl("http://video.example/timg.jpg");
                sp.setTitle("我在用这个app赚零花钱");
                sp.setText("帮我领点钱！你也有6元，今日提现秒到账！");
                // The share link is the web server base plus the guide page, with the current
                // user's invite code as the query, so AppApplication.consumer must be loaded
                // before this button is used.
                sp.setUrl(BasicUtil.WEBSERVER_URL_FRONT+
                        "h5/share/guide.html?invite_code="+ AppApplication.consumer.getInvite_code());
                plat.share(sp);
                break;
        }
    }
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only a completed share reports task 28; errors and cancellations report nothing.
        AppApplication.completeTaskToServer(28);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
    private void closeDialg() {
        this.dismiss();
    }

}
