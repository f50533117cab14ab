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
import com.lorrovia.connotationtalk.activity.MainActivity;
import com.lorrovia.connotationtalk.activity.PublicWebViewActivity;
import com.lorrovia.connotationtalk.application.AppApplication;
import com.lorrovia.connotationtalk.bean.UserInfo;
import com.lorrovia.connotationtalk.cache.UserCache;
import com.lorrovia.connotationtalk.customview.dialog.LoadingDialog;
import com.lorrovia.connotationtalk.http.ApiClient;
import com.lorrovia.connotationtalk.http.ErrorType;
import com.lorrovia.connotationtalk.http.RequestCallback;
import com.lorrovia.connotationtalk.util.ErrorHandler;
import com.lorrovia.connotationtalk.util.ResponseUtils;
import com.lorrovia.connotationtalk.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:微信登录
 */
public class WeixinLoginActivity extends Activity implements View.OnClickListener, PlatformActionListener, RequestCallback {

    private ApiClient apiClient = new ApiClient(this);
    private LoadingDialog loadingDialog;
    private Intent intent;
    private int requestCode;
    private String nickname, headImageUrl, openId, sex, province, city;
    private UserInfo userInfo;
    private String LOGIN_URL = "/Dapi/Public/login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.activityList.add(this);
        setContentView(R.layout.activity_weixinlogin);
        loadingDialog = new LoadingDialog(this, false);
        intent = getIntent();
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
                loadingDialog.setLoadingText("调用微信...");
                loadingDialog.show();
                Platform p2 = ShareSDK.getPlatform(Wechat.NAME);
                p2.setPlatformActionListener(this);   //授权回调
                p2.removeAccount(true);      //移除授权信息
                p2.SSOSetting(false);        // true 不使用SSO授权方式。
                p2.showUser(null);            //授权并获取用户信息
                break;
            case R.id.btn_goSmsLogin://短信验证登录
                intent = new Intent();
                intent.setClass(this, SMSLoginActivity.class);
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
                intent.putExtra("url", ErrorHandler.WEB_HOST_ADDRESS + "/h5/register_agreement/");
                startActivity(intent);
                break;
        }
    }

    // -----------------------------------------------微信登录授权回调------------------------
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (hashMap!=null){
            nickname = hashMap.get("nickname").toString();
            headImageUrl = hashMap.get("headimgurl").toString();
            openId = hashMap.get("openid").toString();
            sex = hashMap.get("sex").toString();
            province = hashMap.get("province").toString();
            city = hashMap.get("city").toString();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    private void submitWechatLogin() {
        loadingDialog.setLoadingText("请稍后...");
        ArrayMap<String, Object> params = new ArrayMap<>(9);
        userInfo = new UserInfo();
        userInfo.setLoginType(1);
        params.put("login_type", 3);//登录方式 3：微信
        params.put("openid", openId);
        params.put("device", 2);
        params.put("nickname", nickname);
        params.put("headimgurl", headImageUrl);
        params.put("sex", sex);
        params.put("province", province);
        params.put("city", city);
        params.put("token", AppApplication.userInfo.getToken());
        apiClient.request(LOGIN_URL, params);
    }

    // 授权回调不在主线程，切回主线程提交登录
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                submitWechatLogin();
            }
        }
    };

    /**
     * 登录***************************************************************************************************************
     */


    @Override
    public void onSuccess(String tag, String url, String result) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (ResponseUtils.getCode(this, result) != 200) {
            ToastUtils.show(ResponseUtils.getMessage(result));
        } else {
            if (url.contains(LOGIN_URL)) {
                ToastUtils.show("登录成功");
                parseUserInfo(userInfo, result);
                AppApplication.userInfo = userInfo;
                saveUser(AppApplication.userInfo);
                intent = new Intent();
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
    public void onFailure(String tag, String url, ErrorType errorType) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ErrorHandler.handleError(errorType);
    }

    /**
     * 解析登录返回参数
     */
    private void parseUserInfo(UserInfo userInfo, String resultStr) {
        try {
            JSONObject object = new JSONObject(resultStr);
            JSONObject data = object.getJSONObject("data");
            userInfo.setUserId(data.getInt("id"));
            userInfo.setUsername(data.getString("username"));
            userInfo.setToken(data.getString("token"));
            userInfo.setAvatar(data.getString("avatar"));
            userInfo.setSex(data.getInt("sex"));
            userInfo.setAge(data.getInt("age"));
            userInfo.setLevel(data.getInt("level"));
            userInfo.setPassword(data.getString("password"));
            userInfo.setOnlineTime(data.getInt("online_time"));
            userInfo.setNextOnline(data.getInt("next_online"));
            userInfo.setInviteCode(data.getString("invite_code"));
            userInfo.setOpenId(data.getString("openid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveUser(final UserInfo userInfo) {
        final UserCache userCache = new UserCache(this);
        userCache.save(userInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplication.finishActivitiesContaining(getLocalClassName());
    }
}
