/*
 * Lets a logged-in user set a new password after confirming an SMS code sent to the phone number
 * stored in AppApplication.consumer. requestVerifyCode asks the server for a code; when that
 * succeeds, isSentCode is set and a 60-second CountDown locks the code button. checkInput then
 * requires the sent code, a password of at least 6 characters and a typed code before
 * submitPassword posts them. On success the password is stored in the global Consumer, persisted
 * through ConsumerDao, and the screen closes. Server replies for both requests arrive in
 * requestSucceedResult and are told apart by URL.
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
 * 设置密码
 *
 */
public class SetPasswordActivity extends Activity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface {
	private EditText mEtCodeView;
	private EditText mEtPwdView;
	private Button mBtCodeView;
	private Button mBtSetView;
	private ActionWaitDialog loadingDialog;
	private OkHttpRequestUtil requestHelper;

	private final String sendSmsUrl = "/Dapi/Common/sendSms";
	private String setPasswordUrl = "/Dapi/User/setPassword";
	private String mCodeString;
	private String mPwdString;
	private CountDown mCountDown;
	/**
	 * This is the length of the resend lockout in milliseconds, which CountDown ticks through once
	 * per second.
	 */
	private int countMillis = 60 * 1000;
	/**
	 * isAlive is true while a countdown runs. isSentCode turns true after the first successful SMS
	 * request and stays true for the life of the screen.
	 */
	private boolean isAlive = false;
	private boolean isSentCode = false;

	public SetPasswordActivity() {
		requestHelper = new OkHttpRequestUtil(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		loadingDialog = new ActionWaitDialog(this, false);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_topTitle)).setText("设置密码");
		((TextView) findViewById(R.id.tv_phone)).setText("当前手机号 "
				+ AppApplication.consumer.getPhone());//显示手机号
		mEtCodeView = (EditText) findViewById(R.id.et_validateCode);
		mEtPwdView = (EditText) findViewById(R.id.et_pwd);
		mBtCodeView = (Button) findViewById(R.id.btn_getVerifyCode);
		mBtCodeView.setOnClickListener(this);
		mBtSetView = (Button) findViewById(R.id.btn_set);
		mBtSetView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_topTitleBack://返回
			finish();
			break;
		case R.id.btn_set://设置
			if (checkInput()) {//检测输入
				submitPassword();
			}
			break;
		case R.id.btn_getVerifyCode://发送验证码
			// While a countdown runs, a second request is refused with a reminder toast.
			if (isAlive) {
				OwerToastShow.show("请留意短信提醒...");
			} else {
				requestVerifyCode();
			}
			break;
		default:
			break;
		}
	}

	private boolean checkInput() {
		boolean result = false;
		// Checks run in order and stop at the first failure, showing one toast. Emptiness is
		// checked before trimming, so spaces-only input passes here but trims to length 0 and
		// fails the 6-character rule. For example, "abc12 " trims to "abc12", which has length 5
		// and is rejected.
		if (!isSentCode) {
			OwerToastShow.show("请先获取验证码!");
		} else if (TextUtils.isEmpty(mEtPwdView.getText())) {
			OwerToastShow.show("你还没有输入新密码");
		} else {
			mPwdString = mEtPwdView.getText().toString().trim();
			if (mPwdString.length() < 6) {
				OwerToastShow.show("密码长度不能小于6!");
			} else if (TextUtils.isEmpty(mEtCodeView.getText())) {
				OwerToastShow.show("验证码不能为空!");
			} else {
				mCodeString = mEtCodeView.getText().toString().trim();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Passing true restarts the lockout, cancelling any running timer first so only one CountDown
	 * updates the button. Passing false stops it and re-enables the button with the resend label.
	 */
	private void setCountdownActive(boolean update) {
		if (update) {
			mBtCodeView.setEnabled(false);
			if (mCountDown != null) {
				mCountDown.cancel();
				mCountDown = null;
			}
			mCountDown = new CountDown(countMillis, 1000);
			mCountDown.start();
			isAlive = true;
		} else {
			if (mCountDown != null) {
				mCountDown.cancel();
				mCountDown = null;
			}
			mBtCodeView.setEnabled(true);
			mBtCodeView.setText("重获验证码");
			isAlive = false;
		}
	}

	private class CountDown extends CountDownTimer {
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			setCountdownActive(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59,500 ms left shows as 59 seconds.
			mBtCodeView.setText((millisUntilFinished / 1000) + "秒后重获");
		}
	}

	private void submitPassword() {
		loadingDialog.setDiaLogMessage("请稍后...");
		loadingDialog.show();
		ArrayMap<String, Object> arrayMap = new ArrayMap<>(9);
		arrayMap.put("password", mPwdString);
		arrayMap.put("device", 2);
		arrayMap.put("code", mCodeString);
		arrayMap.put("token", AppApplication.consumer.getToken());
		requestHelper.submitHttpRequest_PostRequest(setPasswordUrl, arrayMap);
	}

	private void requestVerifyCode() {
		// The stored phone number is validated locally first; an invalid one shows a toast, and no
		// request or dialog is started.
		boolean validatePhone = BasicUtil.getVerifyPhoneResult(AppApplication.consumer.getPhone());
		if (!validatePhone) {
			OwerToastShow.show("手机号码格式有误!");
			return;
		}
		loadingDialog.setDiaLogMessage("获取短信验证码...");
		loadingDialog.show();
		ArrayMap<String, Object> arrayMap = new ArrayMap<>(4);
		arrayMap.put("token", AppApplication.consumer.getToken());
		arrayMap.put("type", "set_password");
		arrayMap.put("device", 2);
		arrayMap.put("phone", AppApplication.consumer.getPhone());
		requestHelper.submitHttpRequest_PostRequest(sendSmsUrl, arrayMap);
	}

	@Override
	public void requestSucceedResult(String flag, String url, String response) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (JsonUtil.getRequestCode(this, response) != 200) {
			String respMsg = JsonUtil.getRequestMessageHint(response);
			OwerToastShow.show(respMsg);
			return;
		}
		// The countdown starts only after the server accepts the SMS request, so a failed request
		// leaves the button free for another try.
		if (url.contains(sendSmsUrl)) {
			OwerToastShow.show("获取短信验证码成功,请留意短信提醒.");
			isSentCode = true;
			setCountdownActive(true);
			return;
		}
		if (url.contains(setPasswordUrl)) {
			OwerToastShow.show("设置成功");
			// The global Consumer is updated and written through ConsumerDao, so the stored user
			// record holds the new password before the screen closes.
			AppApplication.consumer.setPassword(mPwdString);
			saveUserInfo(AppApplication.consumer);
			finish();
			return;
		}
	}

	@Override
	public void requestFailureMessage(String flag, String url, RequestFailureCode type) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		BasicUtil.showRequestErrorHintMessage(type);
	}

	private void saveUserInfo(Consumer userInfo) {
		ConsumerDao cache = new ConsumerDao(this);
		cache.insertAndUpdateConsumerMessage(userInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops onTick and onFinish from touching the button after the
		// activity is destroyed.
		if (mCountDown != null) {
			mCountDown.cancel();
			mCountDown = null;
		}
	}

}
