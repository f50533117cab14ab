package com.lorrovia.connotationtalk.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.activity.MainActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:账号密码登录
 */
public class AccountPwsLoginActivity extends Activity implements View.OnClickListener, RequestCallback {

    private ApiClient apiClient = new ApiClient(this);
    private LoadingDialog loadingDialog;
    private Intent intent;
    private UserInfo userInfo;
    private int requestCode;
    private EditText phoneEdit, passwordEdit;
    private String LOGIN_URL = "/Dapi/Public/login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.activityList.add(this);
        intent = getIntent();
        requestCode = intent.getIntExtra("requestCode", -200);
        setContentView(R.layout.activity_accountpwslogin);
        loadingDialog = new LoadingDialog(this, false);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_topTitle)).setText("账号密码登录");
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack://返回
                finish();
                break;
            case R.id.btn_login://登录
                submitLogin();
                break;
        }
    }

    private void submitLogin() {
        String phome = null;
        String password = null;
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtils.show("请输入手机号码!");
            return;
        }else{
            phome = phoneEdit.getText().toString();
            if (!ErrorHandler.isValidPhone(phome)) {
                ToastUtils.show("手机号码格式有误!");
                return;
            }
        }
        if (TextUtils.isEmpty(passwordEdit.getText())) {
            ToastUtils.show("请输入密码!");
            return;
        }
        else{
            password = passwordEdit.getText().toString();
        }
        loadingDialog.setLoadingText("请稍后...");
        loadingDialog.show();
        ArrayMap<String, Object> params = new ArrayMap<>(9);
        userInfo = new UserInfo();
        userInfo.setLoginType(3);
        params.put("login_type", 1);//登录方式 1：账号密码登录
        params.put("phone", phome);
        params.put("device", 2);
        params.put("password", password);
        params.put("token", AppApplication.userInfo.getToken());
        apiClient.request(LOGIN_URL, params);
    }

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
                AppApplication.finishActivitiesContaining(WeixinLoginActivity.class.getName());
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
