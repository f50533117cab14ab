/*
 * Shows one store item passed in the launching intent under "storeProduct" and places a coin order
 * for it. init fills in the picture, title and price. The submit button runs exchangeAction, which
 * checks the phone field, shows a wait dialog and posts the order through OkHttpRequestUtil. Both
 * result callbacks dismiss that dialog. A reply to the order URL is read for a message and a new
 * coin count for AppApplication.consumer, and then the screen closes.
 */
package com.alvavia.cointrade.activity.me;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.StoreProduct;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import org.json.JSONObject;

/**
 * 金币兑换界面
 */
public class CoinExchangeActivity extends BasicActivity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface {

    /**
     * Set once in onCreateView from the intent extra. It stays null if the extra is missing, and
     * then init leaves the product views empty.
     */
    private StoreProduct storeProduct;
    private EditText et_phone, et_address, et_name;
    /**
     * Created on the first submit and reused for later ones, so the screen has at most one dialog
     * instance.
     */
    private ActionWaitDialog waitDialog;

    private String exchangeUrl = "Dapi/Shop/order";

    private OkHttpRequestUtil httpRequestUtil = new OkHttpRequestUtil(this);

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coinexchange);
        storeProduct = (StoreProduct) getIntent().getSerializableExtra("storeProduct");
        init();
    }

    private void init() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        et_name = (EditText) findViewById(R.id.et_name);

        // The views and click listeners above are bound before this check, so they are set even
        // when no product was passed.
        if (storeProduct == null) {
            return;
        }

        //显示礼品图
        if (!TextUtils.isEmpty(storeProduct.getImage())) {
            SimpleDraweeView iv_image = (SimpleDraweeView) findViewById(R.id.iv_pic);
            iv_image.setImageURI(Uri.parse(storeProduct.getImage()));
        }
        ((TextView) findViewById(R.id.tv_title)).setText(storeProduct.getTitle());
        ((TextView) findViewById(R.id.tv_coinNum)).setText(storeProduct.getPrice() + "");


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;
            case R.id.btn_submit:
                exchangeAction();
                break;
        }
    }

    private void exchangeAction() {
        //检测手机号
        if (TextUtils.isEmpty(et_phone.getText())){
            OwerToastShow.show("请输入手机号码");
            return;
        }else if (!BasicUtil.getVerifyPhoneResult(et_phone.getText().toString().trim())){
            OwerToastShow.show("号码格式不正确!");
            return;
        }
        if (waitDialog == null) {
            waitDialog = new ActionWaitDialog(this, false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();
        // Each submit orders one unit. Address and username are added only when their fields are
        // non-empty, so blank fields are left out of the request instead of being sent as empty
        // strings.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        params.put("shop_id", storeProduct.getId());
        params.put("num", 1);
        if (!TextUtils.isEmpty(et_address.getText())) {
            params.put("address", et_address.getText().toString());
        }
        if (!TextUtils.isEmpty(et_name.getText())) {
            params.put("username", et_name.getText().toString());
        }
        httpRequestUtil.submitHttpRequest_PostRequest(exchangeUrl, params);
    }

    @Override
    public void requestSucceedResult(String requestTag, String requestUrl, String resultJsonObject) {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // A non-200 code only shows the server hint. The method does not return, so the order
        // branch below still runs.
        if (JsonUtil.getRequestCode(this, resultJsonObject) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(resultJsonObject));
        }

        // The order reply is read for msg and data.money. The money value becomes the consumer's
        // coin count, which CoinStoreActivity shows again in onResume. If parsing throws, the
        // error is printed and the screen still closes.
        if (requestUrl.contains(exchangeUrl)) {
            try {
                JSONObject exchangeObj = new JSONObject(resultJsonObject);
                OwerToastShow.show(exchangeObj.getString("msg"));
                JSONObject dataObj = exchangeObj.getJSONObject("data");
                AppApplication.consumer.setCoinNum(dataObj.getInt("money"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    @Override
    public void requestFailureMessage(String requestTag, String requestUrl, RequestFailureCode code) {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // A failure only hides the dialog and shows a hint. The screen stays open, so the user can
        // submit again.
        BasicUtil.showRequestErrorHintMessage(code);
    }
}
