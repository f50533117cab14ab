/*
 * Logs a user in with a phone number and a password. The login button runs submitLogin, which
 * checks both fields, shows the wait dialog and posts the form through the HTTP client. The client
 * answers through requestSucceedResult or requestFailureMessage, and both close the dialog. On a
 * 200 response the data block is parsed into the Consumer made for this attempt. That Consumer
 * then replaces the app-wide consumer, is written through ConsumerDao, and the requestCode extra
 * read in onCreate decides where the user goes next.
 */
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
import com.alvavia.cointrade.activity.MainActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:账号密码登录
 */
public class AccountPwsLoginActivity extends Activity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface {

    /**
     * The client takes this activity as its result listener, so every response for this screen
     * arrives in requestSucceedResult or requestFailureMessage.
     */
    private OkHttpRequestUtil apiClient = new OkHttpRequestUtil(this);
    private ActionWaitDialog loadingDialog;
    private Intent intent;
    private Consumer userInfo;
    /**
     * Holds -200 when the starter passed no requestCode extra. That value sends a successful login
     * to MainActivity; any other value is handed back through setResult.
     */
    private int requestCode;
    private EditText phoneEdit, passwordEdit;
    /**
     * Responses are matched with url.contains against this path, so it must stay a substring of
     * the url the success callback receives.
     */
    private String LOGIN_URL = "/Dapi/Public/login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the application's list; onDestroy passes this class name back
        // to the application helper.
        AppApplication.activityListManage.add(this);
        intent = getIntent();
        requestCode = intent.getIntExtra("requestCode", -200);
        setContentView(R.layout.activity_accountpwslogin);
        loadingDialog = new ActionWaitDialog(this, false);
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
        // phome keeps the number as typed, with no trimming, and that is the value sent.
        String phome = null;
        String password = null;
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            OwerToastShow.show("请输入手机号码!");
            return;
        }else{
            phome = phoneEdit.getText().toString();
            if (!BasicUtil.getVerifyPhoneResult(phome)) {
                OwerToastShow.show("手机号码格式有误!");
                return;
            }
        }
        if (TextUtils.isEmpty(passwordEdit.getText())) {
            OwerToastShow.show("请输入密码!");
            return;
        }
        else{
            password = passwordEdit.getText().toString();
        }
        // Both checks have passed at this point. The dialog stays up until one of the two response
        // callbacks dismisses it.
        loadingDialog.setDiaLogMessage("请稍后...");
        loadingDialog.show();
        // 9 is only an initial capacity; five entries are put.
        ArrayMap<String, Object> params = new ArrayMap<>(9);
        // The success callback fills and reads this field, so it must be assigned before the
        // request is sent.
        userInfo = new Consumer();
        // Locally, 3 marks a password login, while the server field below uses 1 for the same
        // method.
        userInfo.setLoginType(3);
        params.put("login_type", 1);//登录方式 1：账号密码登录
        params.put("phone", phome);
        params.put("device", 2);
        params.put("password", password);
        // Needs AppApplication.consumer to be non-null; its current token goes along with the
        // request.
        params.put("token", AppApplication.consumer.getToken());
        apiClient.submitHttpRequest_PostRequest(LOGIN_URL, params);
    }

    @Override
    public void requestSucceedResult(String tag, String url, String result) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Any code other than 200 shows the server's message and leaves the screen open for
        // another try.
        if (JsonUtil.getRequestCode(this, result) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
        } else {
            if (url.contains(LOGIN_URL)) {
                // parseUserInfo fills userInfo in place. On malformed JSON it nulls the field, and
                // the check below turns that into a failure toast.
                parseUserInfo(userInfo, result);
                if (userInfo == null) {
                    OwerToastShow.show("登录失败,请重试!");
                    return;
                }
                OwerToastShow.show("登录成功");
                // The new Consumer becomes the app-wide user before it is saved, so the next
                // request built here sends its token.
                AppApplication.consumer = userInfo;
                saveUser(AppApplication.consumer);
                intent = new Intent();
                // Example: with no requestCode extra the value is -200, and the user lands in
                // MainActivity with flags that clear the activities above an existing
                // MainActivity. Otherwise the requestCode is returned as the result code.
                if (requestCode == -200) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    setResult(requestCode, intent);
                }
                // Hands the WeChat login screen's full class name to the application helper before
                // finishing, since that screen opens this one.
                AppApplication.finishActivityWithClassName(WeixinLoginActivity.class.getName());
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
        // A missing key or a wrong type throws JSONException. Fields set before the throw stay on
        // the object, but the reset below makes the whole attempt count as failed.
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
            e.printStackTrace();
            // The parameter shadows the field, so this.userInfo is needed to clear the value that
            // requestSucceedResult checks.
            this.userInfo = null;
        }
    }

    private void saveUser(final Consumer userInfo) {
        final ConsumerDao userCache = new ConsumerDao(this);
        userCache.insertAndUpdateConsumerMessage(userInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the short class name from getLocalClassName to the same application helper that
        // received this activity in onCreate.
        AppApplication.finishActivityWithClassName(getLocalClassName());
    }
}
