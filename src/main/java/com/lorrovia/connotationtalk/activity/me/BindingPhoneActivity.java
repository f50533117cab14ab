/*
 * Binds a phone number to the current account in two server steps: it first requests an SMS code
 * for the number, then submits the number together with the code. The codeSent flag and a
 * countdown control the flow: binding is refused until a code request has succeeded, and while the
 * countdown runs the code button and phone field are locked. When binding succeeds, the number is
 * written to AppApplication.consumer and saved locally, and the screen closes, so the account
 * screen sees the number on its next resume.
 */
package com.lorrovia.connotationtalk.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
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

/**
 * 手机号码绑定界面
 */
public class BindingPhoneActivity extends Activity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface {

    private EditText phoneEdit, codeEdit;
    private Button getCodeButton;
    private Button bindButton;
    /**
     * phone is set untrimmed by requestVerifyCode and trimmed by validateInput; bindPhone sends
     * whichever value validateInput stored last.
     */
    private String verifyCode, phone;
    private ActionWaitDialog loadingDialog;

    //用户是否已经获取验证码
    private boolean codeSent;
    /**
     * Kept in a field so it can be cancelled when a new countdown starts, when the countdown ends
     * early and in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * True from a successful code request until the timer finishes; onClick reads it to refuse a
     * second code request in the meantime.
     */
    private boolean isCounting;

    //设置请求发送短信的API
    private final String sendSmsApi = "/Dapi/Common/sendSms";
    private String bindPhoneApi = "/Dapi/User/bindPhone";
    /**
     * Together with the 1000 ms tick this gives a 60-second wait, and the button counts down
     * through second values from about 59 to 1.
     */
    private int countDownMillis = 60000;
    private OkHttpRequestUtil presenter = new OkHttpRequestUtil(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the application's activity list; onDestroy removes it again by
        // class name.
        AppApplication.activityListManage.add(this);
        setContentView(R.layout.activity_bindingphone);
        // Created eagerly here, so the null checks in the response callbacks always find a dialog
        // to dismiss.
        loadingDialog = new ActionWaitDialog(this, false);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_topTitle)).setText("绑定手机");
        codeEdit = ((EditText) findViewById(R.id.et_validateCode));
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        getCodeButton = (Button) findViewById(R.id.btn_getVerifyCode);
        getCodeButton.setOnClickListener(this);
        bindButton = (Button) findViewById(R.id.btn_bindPhone);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_getVerifyCode:
                //获取验证码
                if (isCounting) {
                    OwerToastShow.show("请留意短信提醒...");
                } else {
                    requestVerifyCode();
                }
                break;
            case R.id.btn_bindPhone:
                //确认绑定
                if (validateInput()) {
                    bindPhone();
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
     * 校验输入
     */
    private boolean validateInput() {
        // Checks run in order (empty phone, phone format, codeSent, empty code); the first failure
        // shows its toast and returns false, for example a valid number with an empty code box
        // gives "验证码不能为空!".
        boolean pass = false;
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            OwerToastShow.show("你还没有输入手机号码");
        } else {
            phone = phoneEdit.getText().toString().trim();
            if (!BasicUtil.getVerifyPhoneResult(phone)) {
                OwerToastShow.show("你输入的号码格式不正确!");
            } else if (!codeSent) {
                OwerToastShow.show("请先获取验证码!");
            } else if (TextUtils.isEmpty(codeEdit.getText())) {
                OwerToastShow.show("验证码不能为空!");
            } else {
                verifyCode = codeEdit.getText().toString().trim();
                pass = true;
            }
        }
        return pass;
    }

    /**
     * true cancels any running timer, locks the phone field and button and starts a new countdown;
     * false cancels the timer, unlocks both and relabels the button "重获验证码".
     */
    private void setCodeCounting(boolean enable) {
        if (enable) {
            getCodeButton.setEnabled(false);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            phoneEdit.setEnabled(false);
            countDownTimer = new CodeCountDownTimer(countDownMillis, 1000);
            countDownTimer.start();
            isCounting = true;
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            phoneEdit.setEnabled(true);
            getCodeButton.setEnabled(true);
            getCodeButton.setText("重获验证码");
            isCounting = false;
        }
    }

    /**
     * 计时器
     */
    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setCodeCounting(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so a tick at 45300 ms left reads "45秒后重获".
            getCodeButton.setText((millisUntilFinished / 1000) + "秒后重获");
        }
    }

    /**
     * 发送绑定手机号码的请求
     */
    private void bindPhone() {
        loadingDialog.setDiaLogMessage("请稍后...");
        loadingDialog.show();
        ArrayMap<String, Object> params = new ArrayMap<String, Object>(9);
        params.put("phone", phone);
        params.put("device", 2);
        params.put("code", verifyCode);
        params.put("token", AppApplication.consumer.getToken());
        // The reply reaches requestSucceedResult, where the bindPhoneApi branch stores the phone
        // and closes the screen.
        presenter.submitHttpRequest_PostRequest(bindPhoneApi, params);
    }

    /**
     * 发送请求获取验证码
     */
    private void requestVerifyCode() {
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            OwerToastShow.show("请输入手机号码!");
        } else {
            phone = phoneEdit.getText().toString();
            boolean isValidPhone = BasicUtil.getVerifyPhoneResult(phone);
            if (!isValidPhone) {
                OwerToastShow.show("手机号码格式有误!");
            } else {
                loadingDialog.setDiaLogMessage("获取短信验证码...");
                loadingDialog.show();
                ArrayMap<String, Object> params = new ArrayMap<String, Object>(4);
                params.put("token", AppApplication.consumer.getToken());
                params.put("type", "bind_phone");   //绑定类型
                params.put("device", 2);
                params.put("phone", phone);
                // The countdown starts only after the server confirms the SMS request; on a
                // failure the button stays enabled so the user can retry at once.
                presenter.submitHttpRequest_PostRequest(sendSmsApi, params);
            }
        }
    }

    @Override
    public void requestSucceedResult(String tag, String url, String responseBody) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (JsonUtil.getRequestCode(this, responseBody) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(responseBody));
        } else {
            // Requests are matched by whether the url contains the API path, because both requests
            // share this callback.
            if (url.contains(sendSmsApi)) {
                //获取验证码
                OwerToastShow.show("获取短信验证码成功,请留意短信提醒.");
                codeSent = true;
                //启动计时器
                setCodeCounting(true);
            } else if (url.contains(bindPhoneApi)) {
                //绑定手机
                OwerToastShow.show("绑定成功");
                // Writes to the shared consumer, which AccountSetActivity reads when it resumes
                // after this screen closes.
                AppApplication.consumer.setPhone(phone);
                //保存到本地
                saveUser(AppApplication.consumer);
                finish();
            }
        }
    }

    @Override
    public void requestFailureMessage(String tag, String url, RequestFailureCode errorType) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Neither codeSent nor the countdown changes on failure, so the user can simply retry the
        // same step.
        BasicUtil.showRequestErrorHintMessage(errorType);
    }

    /**
     * 保存到本地
     */
    private void saveUser(Consumer user) {
        ConsumerDao sp = new ConsumerDao(this);
        sp.insertAndUpdateConsumerMessage(user);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so that onTick and onFinish stop writing to this activity's
        // button after it is destroyed.
        AppApplication.finishActivityWithClassName(getLocalClassName());
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
