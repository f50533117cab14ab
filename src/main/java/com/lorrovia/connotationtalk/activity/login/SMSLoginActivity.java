/*
 * Logs a user in with a phone number and an SMS code, using two requests through one HTTP client.
 * sendSmsCode checks the number and posts it to the SMS endpoint. On success it sets codeSent, and
 * updateCountDownState(true) locks the phone field and the code button while SmsCountDownTimer
 * counts down; onFinish unlocks them again. The login request is sent only after checkInput
 * confirms a valid number, a requested code and a typed code. Both responses arrive in
 * requestSucceedResult, which tells them apart by URL. A successful login replaces the app-wide
 * consumer, stores it locally and navigates by the requestCode extra.
 */
package com.lorrovia.connotationtalk.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
 * Description:短信验证登录
 */
public class SMSLoginActivity extends Activity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface {

    /**
     * The client reports to this activity, so the SMS and login responses share one pair of
     * callbacks.
     */
    private OkHttpRequestUtil apiClient = new OkHttpRequestUtil(this);
    private ActionWaitDialog loadingDialog;
    private Button getCodeButton, loginButton;
    private Intent intent;
    private EditText phoneEdit, codeEdit;
    private Consumer userInfo;
    private SmsCountDownTimer countDownTimer;
    private int requestCode;
    /**
     * Set by checkInput (trimmed) or by sendSmsCode (untrimmed), and read by submitLogin.
     */
    private String phone, code;
    /**
     * countingDown is true only while a timer runs, and it blocks a second code request. codeSent
     * turns true after the first successful SMS request and is never cleared afterwards.
     */
    private boolean countingDown, codeSent;

    private final String SEND_SMS_URL = "/Dapi/Common/sendSms";
    private String LOGIN_URL = "/Dapi/Public/login";
    /**
     * The cooldown length. With the 1000 ms interval used below, the button label counts down
     * about one second at a time from roughly 60.
     */
    private int countdownMillis = 60000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // -200 marks a start with no requestCode extra; see the navigation branch in
        // requestSucceedResult.
        requestCode = intent.getIntExtra("requestCode", -200);
        AppApplication.activityListManage.add(this);
        setContentView(R.layout.activity_smslogin);
        loadingDialog = new ActionWaitDialog(this, false);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_topTitle)).setText("短信验证登录");
        codeEdit = (EditText) findViewById(R.id.et_validateCode);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        getCodeButton = (Button) findViewById(R.id.btn_getVerifyCode);
        getCodeButton.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack://返回
                finish();
                break;
            case R.id.btn_getVerifyCode://发送验证码
                // While the timer runs, only a reminder is shown and no request goes out.
                if (countingDown) {
                    OwerToastShow.show("请留意短信提醒...");
                } else {
                    sendSmsCode();
                }
                break;
            case R.id.btn_login:
                // checkInput also copies phone and code into fields, so it must run before
                // submitLogin.
                if (checkInput()) {
                    submitLogin();
                }
                break;
        }
    }

    private boolean checkInput() {
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            OwerToastShow.show("你还没有输入手机号码");
            return false;
        } else {
            // The number is read again at login time and trimmed, so the value sent is the field's
            // current content.
            phone = phoneEdit.getText().toString().trim();
            if (!BasicUtil.getVerifyPhoneResult(phone)) {
                OwerToastShow.show("你输入的号码格式不正确!");
                return false;
            } else if (!codeSent) {
                OwerToastShow.show("请先获取验证码!");
                return false;
            } else if (TextUtils.isEmpty(codeEdit.getText())) {
                OwerToastShow.show("验证码不能为空!");
                return false;
            } else {
                code = codeEdit.getText().toString().trim();
                return true;
            }
        }
    }

    /**
     * true starts or restarts the cooldown; false ends it and restores input.
     */
    private void updateCountDownState(boolean shouldDownCounting) {
        if (shouldDownCounting) {
            getCodeButton.setEnabled(false);
            // Any running timer is cancelled first, so two timers never write the button label at
            // once.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The phone field stays locked while a code is pending, so the number cannot be edited
            // until the timer ends.
            phoneEdit.setEnabled(false);
            countDownTimer = new SmsCountDownTimer(countdownMillis, 1 * 1000);
            countDownTimer.start();
            countingDown = true;
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            phoneEdit.setEnabled(true);
            getCodeButton.setEnabled(true);
            // The button gets a retry label here; nothing sets its first-time text back.
            getCodeButton.setText("重获验证码");
            countingDown = false;
        }
    }

    /**
     * 验证码发送计时器
     */
    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The timer was created on the main thread, so this callback runs there and may touch
            // the views directly.
            updateCountDownState(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds: 45800 ms left shows 45.
            getCodeButton.setText(millisUntilFinished / 1000 + "秒后重获");
        }
    }

    /**
     * 登录***************************************************************************************************************
     */
    private void submitLogin() {
        loadingDialog.setDiaLogMessage("请稍后...");
        loadingDialog.show();
        // 9 is only an initial capacity; five entries are put.
        ArrayMap<String, Object> params = new ArrayMap<>(9);
        // The phone is stored on the local Consumer here, because parseUserInfo never sets it.
        userInfo = new Consumer();
        // The local type 2 matches the server login_type 2 sent below.
        userInfo.setLoginType(2);
        userInfo.setPhone(phone);
        params.put("login_type", 2);//登录方式 2：短信验证登录
        params.put("phone", phone);
        params.put("device", 2);
        params.put("code", code);
        // Needs AppApplication.consumer to be non-null, as does sendSmsCode.
        params.put("token", AppApplication.consumer.getToken());
        apiClient.submitHttpRequest_PostRequest(LOGIN_URL, params);
    }

    /**
     * 验证码获取*********************************************************************************************************
     */

    private void sendSmsCode() {
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            OwerToastShow.show("请输入手机号码!");
            return;
        } else {
            // Read without trimming here, unlike in checkInput.
            phone = phoneEdit.getText().toString();
            if (!BasicUtil.getVerifyPhoneResult(phone)) {
                OwerToastShow.show("手机号码格式有误!");
                return;
            }
        }
        loadingDialog.setDiaLogMessage("获取短信验证码...");
        loadingDialog.show();

        // Capacity 4 matches the four entries put.
        ArrayMap<String, Object> params = new ArrayMap<>(4);
        params.put("token", AppApplication.consumer.getToken());
        params.put("type", "login");
        params.put("device", 2);
        params.put("phone", phone);
        apiClient.submitHttpRequest_PostRequest(SEND_SMS_URL, params);
    }

    @Override
    public void requestSucceedResult(String tag, String url, String result) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (JsonUtil.getRequestCode(this, result) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
        } else {
            // The cooldown starts only after the server confirms the SMS, so a failed send leaves
            // the button free for another try.
            if (url.contains(SEND_SMS_URL)) {
                OwerToastShow.show("获取短信验证码成功,请留意短信提醒.");
                codeSent = true;
                updateCountDownState(true);
            } else if (url.contains(LOGIN_URL)) {
                // On malformed JSON parseUserInfo sets the field to null, which the check below
                // reports as a failed login.
                parseUserInfo(userInfo, result);
                if (userInfo == null) {
                    OwerToastShow.show("登录失败,请重试");
                    return;
                }
                OwerToastShow.show("登录成功");
                // The new consumer becomes app-wide before it is saved, so later requests built
                // here use its token.
                AppApplication.consumer = userInfo;
                saveUser(AppApplication.consumer);
                intent = new Intent();
                // Example: launched from WeixinLoginActivity without an extra, both screens hold
                // -200, so MainActivity is brought forward. Any other value goes back as the
                // result code.
                if (requestCode == -200) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    setResult(requestCode, intent);
                }
                // The WeChat entry screen that opened this one is handed to the application helper
                // before this screen finishes.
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
        // Each getInt or getString throws on a missing key. Values set before the throw remain on
        // the object, but the field is cleared below.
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
            // The parameter shadows the field, so this.userInfo is what requestSucceedResult sees
            // as null.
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
        AppApplication.finishActivityWithClassName(getLocalClassName());
        // Cancelling here stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
