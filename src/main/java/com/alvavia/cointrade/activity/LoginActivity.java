/*
 * Signs a user in with a phone number and an SMS code. Requesting a code starts a 60-second
 * countdown that locks the phone field and the request button. Login then posts the phone, the
 * code and device details. Both posts go through one OkHttpRequestUtil, and requestSucceedResult
 * tells the two replies apart by matching the request URL against getVerifyCodeUrl and loginUrl.
 * After a successful login, the parsed Consumer replaces AppApplication.consumer and is saved
 * locally. The screen then returns to its caller, opens MainActivity, or shows the new-user reward
 * dialog.
 */
package com.alvavia.cointrade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.customview.dialog.LoginPage_NewPeopleRewardDialog;
import com.alvavia.cointrade.db.ConsumerDao;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.CheckSimulatorUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BasicActivity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface{
    private Intent intent;
    /**
     * Set to -200 when the starter passed no requestCode extra; that value sends a finished login
     * to MainActivity, while any other value is handed back through setResult.
     */
    private int requestCode;
    private ActionWaitDialog waitDialog;        //等待对话框
    private final String getVerifyCodeUrl="Dapi/Common/sendSms" ;
    private String loginUrl="Dapi/Public/login";

    private EditText et_phone,et_validateCode;
    private Button btn_getVerifyCode,btn_login;
    private String phone,validateCode;
    /**
     * waitVerifying is true only while the countdown runs and blocks new SMS requests;
     * getVerifyState is set on the first code request and never cleared, so login needs at least
     * one request during this screen's life.
     */
    private boolean waitVerifying,getVerifyState;   //验证码等待重发状态
    /**
     * 1*60*1000 = 60000 ms, which gives about 60 one-second ticks of the countdown.
     */
    private int maxVerifyTime=1*60*1000;    //最大验证倒计时时间
    private CountTimer countTimer;
    private OkHttpRequestUtil requestUtil=new OkHttpRequestUtil(this);
    /**
     * Built fresh in login() with only the phone set, then filled from the login reply; the reply
     * handler relies on login() having run first.
     */
    private Consumer consumer;
    private int getPhoneTokenState=1;       //获取phone令牌状态

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        init();
        intent=getIntent();
        requestCode=intent.getIntExtra("requestCode", -200);
        // Registered in the application's activity list; onDestroy asks the application to finish
        // this class by name.
        AppApplication.activityListManage.add(this);
        waitDialog=new ActionWaitDialog(this,false);
    }

    private void init(){
        findViewById(R.id.btn_lookAgreement).setOnClickListener(this);
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);

        et_phone=findViewById(R.id.et_phone);
        et_validateCode=findViewById(R.id.et_validateCode);

        et_validateCode=findViewById(R.id.et_validateCode);
        et_phone=findViewById(R.id.et_phone);
        btn_getVerifyCode=findViewById(R.id.btn_getVerifyCode);
        btn_getVerifyCode.setOnClickListener(this);
        btn_login=findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_getVerifyCode:
                // While the countdown runs, a tap only shows a reminder and sends no request.
                if(waitVerifying){
                    OwerToastShow.show("请留意短信提醒...");
                }else{
                    getSmsVerifyCode();
                }
                break;
            case R.id.btn_login:    //登录
                // Login is sent only when every check in cheackParam passes, because those checks
                // also fill phone and validateCode.
                if(!cheackParam()){
                    return;
                }
                login();
                break;
            case R.id.btn_topTitleBack:
                finish();
                break;
            case R.id.btn_lookAgreement:
                intent=new Intent(this,
                        PublicWebViewActivity.class);
                intent.putExtra("title","协议");
                intent.putExtra("url",BasicUtil.WEBSERVER_URL_FRONT+"h5/register_agreement/services.html");
                startActivity(intent);
                break;
        }
    }
    //检查参数
    private boolean cheackParam(){
        // The phone must be non-empty and pass BasicUtil.getVerifyPhoneResult; here it is trimmed
        // before the check, which getSmsVerifyCode does not do.
        if(TextUtils.isEmpty(et_phone.getText())){
            OwerToastShow.show("你还没有输入手机号码");
            return false;
        }else{
            phone=et_phone.getText().toString().trim();
            if(!BasicUtil.getVerifyPhoneResult(phone)){
                OwerToastShow.show("你输入的号码格式不正确!");
                return false;
            }
        }
        // Stops a login attempt before any code was requested on this screen.
        if(!getVerifyState){
            OwerToastShow.show("请先获取验证码!");
            return false;
        }
        //验证码判断
        if(TextUtils.isEmpty(et_validateCode.getText())){
            OwerToastShow.show("验证码不能为空!");
            return false;
        }
        validateCode=et_validateCode.getText().toString().trim();
        return true;
    }

    /**
     * true cancels any running timer before starting a new one, so only one countdown ever ticks;
     * false stops the timer and unlocks the phone field and button.
     */
    private void updateViewState(boolean isCounting){   //更新手机验证码
        if(isCounting){     //倒计时
            btn_getVerifyCode.setEnabled(false);
            if(countTimer!=null){
                countTimer.cancel();
                countTimer=null;
            }
            et_phone.setEnabled(false);
            // Total 60000 ms with a tick every 1000 ms; onFinish calls updateViewState(false) to
            // unlock the inputs.
            countTimer=new CountTimer(maxVerifyTime,1000);
            countTimer.start();
            waitVerifying=true;
        }else{  //开始验证
            if(countTimer!=null){
                countTimer.cancel();
                countTimer=null;
            }
            et_phone.setEnabled(true);
            btn_getVerifyCode.setEnabled(true);
            btn_getVerifyCode.setText("重获验证码");
            waitVerifying=false;
        }
    }

    private class CountTimer extends CountDownTimer {
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            updateViewState(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division: 59500 ms gives 59 and shows "59秒后重获"; under 1000 ms gives 0 and
            // leaves the text as is until onFinish resets it.
            long curValue=millisUntilFinished/1000;
            if(curValue>0){
                btn_getVerifyCode.setText(curValue+"秒后重获");
            }
        }
    }

    //登录
    private void login(){
        waitDialog.setDiaLogMessage("请稍后...");
        waitDialog.show();

        // Capacity 9 is only a sizing hint; imei is added only when present.
        ArrayMap<String,Object> param=new ArrayMap<>(9);
        consumer=new Consumer();
        consumer.setPhone(phone);
        param.put("login_type", 2);     //手机登录
        param.put("phone", phone);
        // The sign is derived from the phone and the "login" action, just as the SMS request uses
        // "sendSms".
        param.put("sign",BasicUtil. getAvertBrushMD5Str(phone,"login"));
        param.put("device",2);
        param.put("code",validateCode);
        // Reads the token of the current AppApplication.consumer, so that object must be non-null
        // here.
        param.put("token",AppApplication.consumer.getToken());
        //是否真机
        if(CheckSimulatorUtil.checkIsTruePhone()){
            param.put("is_simulator",0);
        }else{
            param.put("is_simulator",1);
        }
        //获取imei
        String imei=BasicUtil.getIMEI(AppApplication.context);
        if(!TextUtils.isEmpty(imei)){
            param.put("imei",imei);
        }
        //获取渠道名
        param.put("channelName",BasicUtil.getChannelNameFromXML());

        // The reply is handled in requestSucceedResult or requestFailureMessage, which also
        // dismiss the wait dialog.
        requestUtil.submitHttpRequest_PostRequest(loginUrl,param);
    }

    //获取短信验证码
    private void getSmsVerifyCode() {
        //手机号码
        if(TextUtils.isEmpty(et_phone.getText())){
            OwerToastShow.show("请输入手机号码!");
            return;
        }
        phone=et_phone.getText().toString();
        if(!BasicUtil.getVerifyPhoneResult(phone)){
            OwerToastShow.show("手机号码格式有误!");
            return;
        }

        // The flag and the countdown are set before the request is sent, so a request that fails
        // still keeps the button locked for the full 60 seconds.
        getVerifyState=true;
        updateViewState(true);
        // Five entries go in, so the map grows past its initial capacity of 4.
        ArrayMap<String,Object> param=new ArrayMap<>(4);
        param.put("token",AppApplication.consumer.getToken());
        param.put("type","login");
        param.put("device",2);
        param.put("phone",phone);
        param.put("sign", BasicUtil.getAvertBrushMD5Str(phone,"sendSms"));

        requestUtil.submitHttpRequest_PostRequest(getVerifyCodeUrl,param);

    }

    //获取用户信息
    private String getUserMessageFromJson(Consumer consumer,String data){
        // Returns null when parsing throws, and the caller then does not log in. A missing is_new
        // gives "", which the caller treats as not new.
        String isNew="";
        try {
            JSONObject jsonObject=new JSONObject(data);
            // getInt and getString throw when a key is missing or has the wrong type, so every
            // field read here except is_new is required for the login to count.
            jsonObject=jsonObject.getJSONObject("data");
            consumer.setId(jsonObject.getInt("id"));
            consumer.setNickName(jsonObject.getString("username"));
            consumer.setToken(jsonObject.getString("token"));
            consumer.setUser_photo(jsonObject.getString("avatar"));
            consumer.setSex(jsonObject.getInt("sex"));
            consumer.setAge(jsonObject.getInt("age"));
            consumer.setLevel(jsonObject.getInt("level"));
            consumer.setPassword(jsonObject.getString("password"));
            consumer.setNow_value(jsonObject.getInt("online_time"));
            consumer.setUpgrade_AllValue(jsonObject.getInt("next_online"));
            consumer.setInvite_code(jsonObject.getString("invite_code"));
            consumer.setCash_money(jsonObject.getDouble("balance_capital"));
            consumer.setCoinNum(jsonObject.getInt("money"));

            //占用信息
            consumer.setOpenid(jsonObject.getString("openid"));
            isNew=jsonObject.optString("is_new");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return isNew;
    }

    //更新/保存用户信息
    private void saveIntoDB(Consumer consumer){
        ConsumerDao consumerDao=new ConsumerDao(this);
        consumerDao.insertAndUpdateConsumerMessage(consumer);
    }

    @Override
    public void requestSucceedResult(String tag, String requestUrl, String result) {
        if(waitDialog!=null){
            waitDialog.dismiss();
        }

        // Both requests share this check: any server code other than 200 shows the server's hint
        // and stops, after the dialog was already dismissed.
        if(JsonUtil.getRequestCode(this,result)!=200){
            OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
            return;
        }

        if(requestUrl.contains(getVerifyCodeUrl)){      //获取短信验证码
            OwerToastShow.show("获取短信验证码成功,"+"请留意短信提醒.");
        }else if(requestUrl.contains(loginUrl)){        //登录
            // consumer comes from login(); a null result leaves AppApplication.consumer and the
            // stored data unchanged.
            String isNew=getUserMessageFromJson(consumer,result);
            if(isNew==null){
                OwerToastShow.show("登录失败,请重试");
                return;
            }
            OwerToastShow.show("登录成功");
            //更新本地用户信息
            AppApplication.consumer=consumer;
            saveIntoDB(AppApplication.consumer);

            // An empty or "0" is_new counts as a returning user; any other value, for example "1",
            // goes to the reward dialog, and this activity stays open.
            if(TextUtils.isEmpty(isNew)||"0".equals(isNew)){    //不是新人
                intent=new Intent();
                // With -200, MainActivity is started with CLEAR_TOP|SINGLE_TOP, which reuses an
                // instance already on the back stack; otherwise requestCode is returned as the
                // result code.
                if(requestCode==-200){
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(this,MainActivity.class);
                    startActivity(intent);
                }else{
                    setResult(requestCode,intent);
                }
                finish();
            }else{          //是新人,显示新人奖励弹窗
                LoginPage_NewPeopleRewardDialog rewardDialog=new LoginPage_NewPeopleRewardDialog(this,isNew,requestCode);
                rewardDialog.show();
            }
        }
    }

    @Override
    public void requestFailureMessage(String tag, String reqURL,
            RequestFailureCode failureCode) {
        if(waitDialog!=null){
            waitDialog.dismiss();
        }
        // Failures of either request only dismiss the dialog and show a hint; the countdown keeps
        // running.
        BasicUtil.showRequestErrorHintMessage(failureCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplication.finishActivityWithClassName(getLocalClassName());
        // Cancelling the timer stops onTick and onFinish from updating views after the activity is
        // gone.
        if(countTimer!=null){
            countTimer.cancel();
            countTimer=null;
        }

    }
}
