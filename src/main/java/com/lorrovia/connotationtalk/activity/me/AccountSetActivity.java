/*
 * Shows whether the signed-in user has a bound phone, a bound WeChat account and a password, and
 * sends each tap to binding, password setup or WeChat unbinding. refreshBindState reads the shared
 * AppApplication.consumer on create, on every resume, after a WeChat profile arrives and after an
 * unbind succeeds, and disables each row whose action no longer applies. WeChat profile lookups
 * answer through the PlatformActionListener callbacks, and onComplete hands the nickname to the
 * handler before any view is touched. An unbind is posted through the presenter, and
 * requestSucceedResult then clears the openid, redraws the rows and writes the consumer to local
 * storage.
 */
package com.lorrovia.connotationtalk.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorrovia.connotationtalk.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.db.ConsumerDao;
import com.alvavia.cointrade.customview.dialog.Public_Hint_ConfirmCancelDialog;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.HashMap;

/**
 * 账号设置界面
 */
public class AccountSetActivity extends BasicActivity implements View.OnClickListener, PlatformActionListener, HttpRequestUtil.HttpRequestResultInterface {

    /**
     * Reused by onClick for both the phone-binding and the password screens; it is overwritten on
     * each navigation.
     */
    private Intent intent;
    /**
     * Stays null until onComplete fills it, and refreshBindState checks it, so the WeChat profile
     * is requested at most once per activity instance once a name has arrived.
     */
    private String nickname;
    private ActionWaitDialog loadingDialog;

    //取消绑定微信
    private String unBindWechatApi = "/Dapi/User/unBindWechat";
    /**
     * Results come back to requestSucceedResult or requestFailureMessage, which tell requests
     * apart by matching the url against the API path.
     */
    private OkHttpRequestUtil presenter = new OkHttpRequestUtil(this);

    @Override
    public void onCreateView(Bundle bundle) {
        setContentView(R.layout.activity_accountset);
        initViews();
        // Must run after setContentView and initViews because it writes straight into the layout's
        // views.
        refreshBindState();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_topTitle)).setText("账号设置");
        findViewById(R.id.layout_phone).setOnClickListener(this);
        findViewById(R.id.layout_weixin).setOnClickListener(this);
        findViewById(R.id.layout_pwd).setOnClickListener(this);
    }

    /**
     * 刷新绑定状态
     */
    private void refreshBindState() {

        //已绑定手机
        if (!TextUtils.isEmpty(AppApplication.consumer.getPhone())) {
            ((TextView) findViewById(R.id.tv_phone)).setText(AppApplication.consumer.getPhone());
            ((TextView) findViewById(R.id.tv_phoneHint)).setText("已绑定手机");
            // Nothing in this class re-enables a row, so once a row is disabled here it stays
            // disabled for the life of the activity, even across later refreshes.
            findViewById(R.id.layout_phone).setEnabled(false);
        }

        //判断微信绑定情况
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        // A non-empty openid is what counts as bound; after a successful unbind
        // requestSucceedResult sets it to null, which sends the next refresh into the else branch.
        if (!TextUtils.isEmpty(AppApplication.consumer.getOpenid())) {
            //已绑定微信
            ((TextView) findViewById(R.id.tv_weixinHint)).setText("已绑定");
            // The WeChat profile is fetched only for login type 1 with a still-valid SDK
            // authorization, and only while no nickname is held yet. The nickname then arrives in onComplete.
            if (AppApplication.consumer.getLoginType() == 1) {
                if (plat.isAuthValid() && nickname == null) {
                    plat.setPlatformActionListener(this);
                    // Asks the SDK for the profile of the stored user id; the reply reaches
                    // onComplete, which reads the nickname from the returned map.
                    plat.showUser(plat.getDb().getUserId());
                }
            }
        } else {
            ((TextView) findViewById(R.id.tv_weixinHint)).setText("未绑定");
            ((TextView) findViewById(R.id.tv_weixin)).setText("微信账号");
            // While WeChat is unbound the row takes no clicks, so the layout_weixin case in
            // onClick only runs when an openid is present.
            findViewById(R.id.layout_weixin).setEnabled(false);
        }

        //已设置密码
        if (!TextUtils.isEmpty(AppApplication.consumer.getPassword())) {
            ((TextView) findViewById(R.id.tv_pwdHint)).setText("已设置密码");
            findViewById(R.id.layout_pwd).setEnabled(false);
        }
    }


    /**
     * 请求解绑微信
     */
    private void requestUnbindWechat() {
        // Created lazily on the first unbind and then reused for any later attempts.
        if (loadingDialog == null) {
            loadingDialog = new ActionWaitDialog(this, false);
        }
        loadingDialog.setDiaLogMessage("请稍后...");
        loadingDialog.show();
        ArrayMap<String, Object> params = new ArrayMap<>(3);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        // The reply is handled in requestSucceedResult under the unBindWechatApi branch, or in
        // requestFailureMessage if the request fails.
        presenter.submitHttpRequest_PostRequest(unBindWechatApi, params);
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View view) {
        // Only the layout_weixin case assigns this.
        Platform plat = null;
        switch (view.getId()) {
            case R.id.layout_phone:
                //绑定手机
                if (TextUtils.isEmpty(AppApplication.consumer.getPhone())) {
                    intent = new Intent();
                    intent.setClass(this, BindingPhoneActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_weixin:
                //解绑第三方微信账号
                plat = ShareSDK.getPlatform(Wechat.NAME);
                // Unbinding is offered only for login type 1 with a still-valid SDK authorization,
                // and it also needs a bound phone first; for example, type 1 with a valid
                // authorization but no phone only shows the toast.
                if (AppApplication.consumer.getLoginType() == 1 && plat.isAuthValid()) {
                    if (!TextUtils.isEmpty(AppApplication.consumer.getPhone())) {
                        showUnbindConfirmDialog();
                    } else {
                        OwerToastShow.show("为了保护用户账号安全，解绑前必须先绑定手机！");
                    }
                } else {
                    //解除授权
                    plat.setPlatformActionListener(this);
                    // Otherwise the stored SDK authorization is cleared and showUser(null) starts
                    // a fresh lookup; a successful onComplete then sets login type 1, so the next
                    // tap takes the unbind branch instead.
                    plat.removeAccount(true);
                    plat.SSOSetting(false);
                    plat.showUser(null);  //获取授权信息
                }
                break;
            case R.id.layout_pwd:
                //设置密码
                if (TextUtils.isEmpty(AppApplication.consumer.getPhone())) {
                    OwerToastShow.show("设置密码前需要先绑定手机！");
                } else {
                    intent = new Intent();
                    intent.setClass(this, SetPasswordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_topTitleBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only the right-hand "解绑" button continues the unbind; the left one just closes the dialog
     * and changes nothing.
     */
    private void showUnbindConfirmDialog() {
        Public_Hint_ConfirmCancelDialog dialog = new Public_Hint_ConfirmCancelDialog(this);
        dialog.setTitle("温馨提示");
        dialog.setContentMessage("解绑微信后可能导致无法登录和兑换提现,确定要解除绑定？");
        dialog.setContentTextColor(R.color.black_9c4f17);
        dialog.setLeftBtnText("返回");
        dialog.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightBtnTextColor(R.color.black_999999);
        dialog.setRightBtnText("解绑");
        dialog.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                // The local SDK authorization is removed before the server request is sent, so it
                // is already gone whatever the server later replies.
                plat.removeAccount(true);
                requestUnbindWechat();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up changes that BindingPhoneActivity or SetPasswordActivity made to the shared
        // consumer while this screen was hidden.
        refreshBindState();
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // A null map is ignored; otherwise the nickname is read from the "nickname" key of the
        // returned profile.
        if (hashMap != null) {
            //存储微信账号的名称
            nickname = hashMap.get("nickname").toString();
            // Message 0 makes the handler write the nickname into tv_weixin and refresh the rows,
            // so onComplete itself never touches any view.
            handler.sendEmptyMessage(0);

            //标记当前用户是微信登录
            AppApplication.consumer.setLoginType(1);
        }
    }

    /**
     * 显示微信昵称并刷新绑定状态
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    TextView tv = ((TextView) findViewById(R.id.tv_weixin));
                    tv.setText("微信账号(" + nickname + ")");
                    // nickname is now non-null, so this refresh does not trigger another showUser
                    // call.
                    refreshBindState();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * SDK errors and cancellations are ignored, so the rows keep whatever state they showed
     * before.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    public void requestSucceedResult(String tag, String url, String responseBody) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Any code other than 200 only shows the server's message, which leaves openid, and with
        // it the bound state, unchanged.
        if (JsonUtil.getRequestCode(this, responseBody) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(responseBody));
        } else {
            //取消绑定微信
            if (url.contains(unBindWechatApi)) {
                OwerToastShow.show("解绑成功");
                // openid is cleared before refreshing so the row switches to unbound and is
                // disabled, and it is then persisted so the same state is loaded again later.
                AppApplication.consumer.setOpenid(null);
                refreshBindState();
                //更新缓存用户数据
                ConsumerDao sp = new ConsumerDao(this);
                sp.insertAndUpdateConsumerMessage(AppApplication.consumer);
            }
        }
    }

    @Override
    public void requestFailureMessage(String tag, String url, RequestFailureCode errorType) {
        // openid is untouched on a failed request, so the screen keeps showing WeChat as bound.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        BasicUtil.showRequestErrorHintMessage(errorType);
    }
}
