/*
 * Entry login screen. It runs a WeChat authorization through ShareSDK, and it also opens the SMS
 * and password screens or the user agreement page, passing its own requestCode on to the login
 * screens. The platform callbacks only store the profile fields and post a message code to the
 * Handler: 0 on success, 1 on error, 2 on cancel. On the main thread the Handler either submits
 * the login or closes the dialog with a toast. The login response is parsed into a new Consumer,
 * and a null token marks failure. Otherwise the consumer becomes the app-wide user, is stored
 * locally, and the requestCode decides between opening MainActivity and setResult.
 */
package com.lorrovia.connotationtalk.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorrovia.connotationtalk.R;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.PublicWebViewActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.db.ConsumerDao;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:微信登录
 */
public class WeixinLoginActivity extends Activity implements View.OnClickListener, PlatformActionListener, HttpRequestUtil.HttpRequestResultInterface {

    private OkHttpRequestUtil apiClient = new OkHttpRequestUtil(this);
    private ActionWaitDialog loadingDialog;
    private Intent intent;
    private int requestCode;
    /**
     * Copied from the WeChat callback map and sent unchanged as form fields by submitWechatLogin.
     */
    private String nickname, headImageUrl, openId, sex, province, city;
    private Consumer userInfo;
    private String LOGIN_URL = "/Dapi/Public/login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.activityListManage.add(this);
        setContentView(R.layout.activity_weixinlogin);
        loadingDialog = new ActionWaitDialog(this, false);
        intent = getIntent();
        // -200 means no requestCode extra was given; the same value is passed on to the SMS and
        // password screens.
        requestCode = intent.getIntExtra("requestCode", -200);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_wxlogin).setOnClickListener(this);
        findViewById(R.id.btn_goSmsLogin).setOnClickListener(this);
        findViewById(R.id.btn_goPwdLogin).setOnClickListener(this);
        findViewById(R.id.btn_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wxlogin://微信登录*********************************************************************
                // The dialog opened here stays up through both authorization and the login
                // request. submitWechatLogin only changes its text, and the response callbacks or
                // the error and cancel branch dismiss it.
                loadingDialog.setDiaLogMessage("调用微信...");
                loadingDialog.show();
                Platform p2 = ShareSDK.getPlatform(Wechat.NAME);
                p2.setPlatformActionListener(this);   //授权回调
                p2.removeAccount(true);      //移除授权信息
                p2.SSOSetting(false);        // true 不使用SSO授权方式。
                // The result comes back through onComplete, onError or onCancel of this activity.
                p2.showUser(null);            //授权并获取用户信息
                break;
            case R.id.btn_goSmsLogin://短信验证登录
                intent = new Intent();
                intent.setClass(this, SMSLoginActivity.class);
                // The login screens get the same requestCode, so a successful login there
                // navigates the same way as one here.
                intent.putExtra("requestCode", requestCode);
                startActivity(intent);
                break;
            case R.id.btn_goPwdLogin://账号密码登录
                intent = new Intent();
                intent.setClass(this, AccountPwsLoginActivity.class);
                intent.putExtra("requestCode", requestCode);
                startActivity(intent);
                break;
            case R.id.btn_agreement://用户协议
                intent = new Intent();
                intent.setClass(WeixinLoginActivity.this, PublicWebViewActivity.class);
                intent.putExtra("title", "用户协议");
                // The agreement page address is built from the app's web server prefix held in
                // BasicUtil.
                intent.putExtra("url", BasicUtil.WEBSERVER_URL_FRONT + "/h5/register_agreement/");
                startActivity(intent);
                break;
        }
    }

    // -----------------------------------------------微信登录授权回调------------------------
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // With a null map no message is posted, so neither the login nor the dialog dismissal
        // happens.
        if (hashMap!=null){
            // Each value is read with toString, so all six keys must be present in the map.
            nickname = hashMap.get("nickname").toString();
            headImageUrl = hashMap.get("headimgurl").toString();
            openId = hashMap.get("openid").toString();
            sex = hashMap.get("sex").toString();
            province = hashMap.get("province").toString();
            city = hashMap.get("city").toString();
            // The fields above are written before the message is sent, so the main thread finds
            // them filled when it calls submitWechatLogin.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(2);
    }

    private void submitWechatLogin() {
        loadingDialog.setDiaLogMessage("请稍后...");
        ArrayMap<String, Object> params = new ArrayMap<>(9);
        userInfo = new Consumer();
        // Locally, 1 marks a WeChat login, while the server field uses 3.
        userInfo.setLoginType(1);
        params.put("login_type", 3);//登录方式 3：微信
        params.put("openid", openId);
        params.put("device", 2);
        params.put("nickname", nickname);
        params.put("headimgurl", headImageUrl);
        params.put("sex", sex);
        params.put("province", province);
        params.put("city", city);
        // Needs AppApplication.consumer to be non-null; its token is sent alongside the WeChat
        // profile.
        params.put("token", AppApplication.consumer.getToken());
        apiClient.submitHttpRequest_PostRequest(LOGIN_URL, params);
    }

    // 授权回调不在主线程，切回主线程提交登录
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                submitWechatLogin();
            } else if (msg.what == 1 || msg.what == 2) {
                loadingDialog.dismiss();
                OwerToastShow.show(msg.what == 1 ? "微信授权失败" : "已取消微信授权");
            }
        }
    };

    /**
     * 登录***************************************************************************************************************
     */


    @Override
    public void requestSucceedResult(String tag, String url, String result) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Any code other than 200 shows the server's message; the screen stays open.
        if (JsonUtil.getRequestCode(this, result) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
        } else {
            if (url.contains(LOGIN_URL)) {
                parseUserInfo(userInfo, result);
                // Failure is signalled by a null token. parseUserInfo clears the token on
                // malformed JSON, and userInfo itself stays non-null.
                if (userInfo.getToken() == null) {
                    OwerToastShow.show("登录失败");
                    return;
                }
                OwerToastShow.show("登录成功");
                // The consumer becomes app-wide before it is saved, so the next requests built on
                // these screens send its token.
                AppApplication.consumer = userInfo;
                saveUser(AppApplication.consumer);
                intent = new Intent();
                // With -200, MainActivity is brought forward and the activities above it are
                // cleared; otherwise the requestCode goes back as the result code.
                if (requestCode == -200) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    setResult(requestCode, intent);
                }
                finish();
            }
        }
    }

    @Override
    public void requestFailureMessage(String tag, String url, RequestFailureCode errorType) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        BasicUtil.showRequestErrorHintMessage(errorType);
    }

    /**
     * 解析登录返回参数
     */
    private void parseUserInfo(Consumer userInfo, String resultStr) {
        // A missing key or a wrong type throws. Values set before the throw stay on the object,
        // and only the token is reset.
        try {
            JSONObject object = new JSONObject(resultStr);
            JSONObject data = object.getJSONObject("data");
            userInfo.setId(data.getInt("id"));
            userInfo.setNickName(data.getString("username"));
            userInfo.setToken(data.getString("token"));
            userInfo.setUser_photo(data.getString("avatar"));
            userInfo.setSex(data.getInt("sex"));
            userInfo.setAge(data.getInt("age"));
            userInfo.setLevel(data.getInt("level"));
            userInfo.setPassword(data.getString("password"));
            userInfo.setNow_value(data.getInt("online_time"));
            userInfo.setUpgrade_AllValue(data.getInt("next_online"));
            userInfo.setInvite_code(data.getString("invite_code"));
            userInfo.setOpenid(data.getString("openid"));
        } catch (JSONException e) {
            // Clearing the token is how this screen marks a failed parse, since userInfo is
            // checked through getToken.
            userInfo.setToken(null);
            e.printStackTrace();
        }
    }

    private void saveUser(final Consumer userInfo) {
        final ConsumerDao userCache = new ConsumerDao(this);
        userCache.insertAndUpdateConsumerMessage(userInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this activity's short class name to the application helper that received it in
        // onCreate.
        AppApplication.finishActivityWithClassName(getLocalClassName());
    }
}
