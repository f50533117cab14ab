/*
 * Shows a bottom-anchored dialog with four share targets and posts one IntensionContent item
 * through ShareSDK. The constructor inflates the layout, wires every target row and the cancel
 * button to onClick, and sizes the window. A tap dismisses the dialog and maps the row to a
 * platform code from 1 to 4. showShare turns that code into ShareParams shaped by the item's type.
 * The dialog registers itself as the platform's action listener, so the SDK later calls
 * onComplete, onError or onCancel here, and onComplete reports back to OnShareResultListener using
 * the same 1 to 4 codes.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.IntensionContent;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.HashMap;

public class SharePlatformToDialog extends Dialog implements View.OnClickListener, PlatformActionListener {

    /**
     * Must be an Activity, because windowDeploy casts it to read the display height.
     */
    private Context context;
    /**
     * Read both when building share parameters and again in onComplete, where it is handed back to
     * the listener.
     */
    private IntensionContent inContent;
    /**
     * Optional; while it is null, successful shares are not reported to anyone.
     */
    private OnShareResultListener impl;

    /**
     * The view is built immediately, so a listener only needs to be set before a share completes,
     * not before the dialog is shown.
     */
    public SharePlatformToDialog(Context context, IntensionContent inContent) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        this.inContent = inContent;
        setCustomView();
    }

    /**
     * Takes effect for any completion callback that arrives after this call, since onComplete
     * reads the field at that moment.
     */
    public void setOnShareResultListener(OnShareResultListener impl) {
        this.impl = impl;
    }

    /**
     * The content view is attached first and windowDeploy runs after it, so the window attributes
     * set there override the MATCH_PARENT height used here with WRAP_CONTENT.
     */
    private void setCustomView() {
        View view = getLayoutInflater().inflate(R.layout.dialog_shareplatform, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, layoutParams);

        view.findViewById(R.id.layout_sina).setOnClickListener(this);
        view.findViewById(R.id.layout_winxin).setOnClickListener(this);
        view.findViewById(R.id.layout_winxinpyq).setOnClickListener(this);
        view.findViewById(R.id.layout_qq).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        windowDeploy();

        // An outside tap dismisses the dialog the same way the cancel button does, and starts no
        // share.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Sets the vertical offset to the full display height in pixels (for example 1920 on a
     * 1080x1920 screen) and the width to full screen.
     */
    public void windowDeploy() {
        final Window window = this.getWindow();

        window.setWindowAnimations(R.style.anim_dialogshow_bottom);//添加动画

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getHeight(); // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
    }

    private void cancelDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Every share row dismisses the dialog before starting the share, and the codes passed on
        // are QQ 4, Sina Weibo 1, WeChat friend 2 and WeChat Moments 3. Ids not listed are
        // ignored.
        switch (v.getId()) {
            case R.id.layout_qq:
                cancelDialog();
                showShare(4);
                break;
            case R.id.layout_sina:
                cancelDialog();
                showShare(1);
                break;
            case R.id.layout_winxin:
                cancelDialog();
                showShare(2);
                break;
            case R.id.layout_winxinpyq:
                cancelDialog();
                showShare(3);
                break;
            case R.id.btn_cancel:
                cancelDialog();
                break;
        }
    }

    /**
     * @param i 分享平台 1新浪微博 2微信好友，3微信朋友圈，4QQ
     */
    private void showShare(int i) {
        // Each branch fetches the platform by its NAME constant and sets this dialog as its
        // listener before calling share, so the result comes back to the callbacks below. An item
        // type other than 1, 2 or 3 leaves the params empty, and share is still called.
        switch (i) {
            case 1:
                Platform.ShareParams sinaWeiboShareParams = new Platform.ShareParams();
                Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                sinaWeibo.setPlatformActionListener(this);
                switch (inContent.getType()) {
                    case 1:
                        sinaWeiboShareParams.setTitle("内涵段子");
                        sinaWeiboShareParams.setUrl(inContent.getShare_url());
                        // Content longer than 120 characters is cut to its first 100 before the
                        // fixed link suffix is appended. For example, 150 characters become 100
                        // plus the suffix, while 120 characters are kept whole.
                        if (inContent.getContent().length() > 120)
                            sinaWeiboShareParams.setText(inContent.getContent().substring(0, 100) + "详情见 http://share.example");
                        else
                            sinaWeiboShareParams.setText(inContent.getContent() + "详情见 http://share.example");
                        break;
                    case 2:
                    case 3:
                        sinaWeiboShareParams.setShareType(Platform.SHARE_WEBPAGE);
                        sinaWeiboShareParams.setTitle("内涵图");
                        sinaWeiboShareParams.setText(inContent.getTitle());
                        sinaWeiboShareParams.setUrl(inContent.getShare_url());
                        // Type 2 takes the first entry of the image list, so that list must not be
                        // empty. Type 3 uses the GIF URL instead.
                        if (inContent.getType() == 2)
                            sinaWeiboShareParams.setImageUrl(inContent.getImagesList().get(0));
                        else
                            sinaWeiboShareParams.setImageUrl(inContent.getGifUrl());
                        break;
                }
                sinaWeibo.share(sinaWeiboShareParams);
                break;
            case 2:
                Platform.ShareParams wechatShareParams = new Platform.ShareParams();
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(this);
                switch (inContent.getType()) {
                    case 1:
                        wechatShareParams.setShareType(Platform.SHARE_WEBPAGE);
                        wechatShareParams.setTitle("内涵段子");
                        wechatShareParams.setText(inContent.getContent());
                        wechatShareParams.setUrl(inContent.getShare_url());
                        // The thumbnail is a local file path built by plain string concatenation,
                        // so imageCacheDir must already end with a path separator.
                        wechatShareParams.setImagePath(AppApplication.imageCacheDir + "logo.png");
                        break;
                    case 2:
                    case 3:
                        wechatShareParams.setShareType(Platform.SHARE_WEBPAGE);
                        wechatShareParams.setTitle("内涵图");
                        wechatShareParams.setText(inContent.getTitle());
                        if (inContent.getType() == 2)
                            wechatShareParams.setImageUrl(inContent.getImagesList().get(0));
                        else
                            wechatShareParams.setImageUrl(inContent.getGifUrl());
                        wechatShareParams.setUrl(inContent.getShare_url());
                        break;
                }
                wechat.share(wechatShareParams);
                break;
            case 3:
                Platform.ShareParams wechatMomentsShareParams = new Platform.ShareParams();
                Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatMoments.setPlatformActionListener(this);
                switch (inContent.getType()) {
                    case 1:
                        wechatMomentsShareParams.setShareType(Platform.SHARE_WEBPAGE);
                        // For Moments, type 1 puts the whole content into the title and sets no
                        // text, unlike the WeChat friend branch.
                        wechatMomentsShareParams.setTitle(inContent.getContent());
                        wechatMomentsShareParams.setUrl(inContent.getShare_url());
                        wechatMomentsShareParams.setImagePath(AppApplication.imageCacheDir + "logo.png");
                        break;
                    case 2:
                    case 3:
                        wechatMomentsShareParams.setShareType(Platform.SHARE_WEBPAGE);
                        wechatMomentsShareParams.setTitle(inContent.getTitle());
                        if (inContent.getType() == 2)
                            wechatMomentsShareParams.setImageUrl(inContent.getImagesList().get(0));
                        else
                            wechatMomentsShareParams.setImageUrl(inContent.getGifUrl());
                        wechatMomentsShareParams.setUrl(inContent.getShare_url());
                        break;
                }
                wechatMoments.share(wechatMomentsShareParams);
                break;
            case 4:
                Platform.ShareParams qqShareParams = new Platform.ShareParams();
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(this);
                // Type 1 sets no share type. Types 2 and 3 both share as SHARE_IMAGE and differ
                // only in the image source. In all three cases the title link and the URL are the
                // same share_url.
                switch (inContent.getType()) {
                    case 1:
                        qqShareParams.setTitle("内涵段子");
                        qqShareParams.setTitleUrl(inContent.getShare_url());
                        qqShareParams.setText(inContent.getContent());
                        qqShareParams.setUrl(inContent.getShare_url());
                        break;
                    case 2:
                        qqShareParams.setTitle("内涵图");
                        qqShareParams.setTitleUrl(inContent.getShare_url());
                        qqShareParams.setShareType(Platform.SHARE_IMAGE);
                        qqShareParams.setText(inContent.getTitle());
                        qqShareParams.setImageUrl(inContent.getImagesList().get(0));
                        qqShareParams.setUrl(inContent.getShare_url());
                        break;
                    case 3:
                        qqShareParams.setTitle("内涵图");
                        qqShareParams.setTitleUrl(inContent.getShare_url());
                        qqShareParams.setShareType(Platform.SHARE_IMAGE);
                        qqShareParams.setText(inContent.getTitle());
                        qqShareParams.setImageUrl(inContent.getGifUrl());
                        qqShareParams.setUrl(inContent.getShare_url());
                        break;
                }
                qq.share(qqShareParams);
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Platform names are matched against the same constants used in showShare, giving codes 1
        // to 4 with result code 1. A name that matches none of them is dropped silently.
        if (impl == null) return;
        if (platform.getName().equals(SinaWeibo.NAME)) {
            impl.shareResult(inContent, 1, 1);
        } else if (platform.getName().equals(Wechat.NAME)) {
            impl.shareResult(inContent, 2, 1);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            impl.shareResult(inContent, 3, 1);
        } else if (platform.getName().equals(QQ.NAME)) {
            impl.shareResult(inContent, 4, 1);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // A failure only shows a toast, and the listener is never told about it.
        OwerToastShow.show("分享失败");
    }

    /**
     * A user cancel produces no toast and no listener call.
     */
    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * Only a result code of 1 is ever sent, and only from onComplete.
     */
    public interface OnShareResultListener {
        /**
         * @param shareType 1新浪微博 2微信好友，3微信朋友圈，4QQ
         * @param code      1成功
         */
        void shareResult(IntensionContent inContent, int shareType, int code);
    }
}
