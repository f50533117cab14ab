/*
 * Asks the server whether a registration reward applies, for logged-out users only, and shows the
 * reward dialog when the response carries a positive amount. The context from the latest check is
 * kept and used when the response arrives.
 */
package com.alvavia.cointrade.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.customview.dialog.MainPage_RegisterAwardDialog;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;

import org.json.JSONObject;

/**
 * 首次进入时，未登录用户弹出注册奖励弹框（奖励金额从服务器获取）
 */
public class RegisterAwardDialogUtil implements HttpRequestUtil.HttpRequestResultInterface {

    private String getRegisterAwardUrl = "/Dapi/Public/checkShowRegisterDialog";
    private Context context;

    public RegisterAwardDialogUtil() {
    }

    /**
     * 检查是否需要显示注册奖励弹框（已登录的用户不显示）
     */
    public void checkShowRegisterDialog(Context context) {
        this.context = context;
        // A consumer id other than 0 means the user is logged in, and then no request is sent.
        if (AppApplication.consumer.getId() != 0) {
            return;
        }
        ArrayMap<String, Object> requestParams = new ArrayMap<>(2);
        requestParams.put("device", 2);
        // The response comes back to requestSucceedResult or requestFailureMessage on this object.
        new OkHttpRequestUtil(this).submitHttpRequest_PostRequest(getRegisterAwardUrl, requestParams);
    }

    @Override
    public void requestSucceedResult(String requestCode, String requestUrl, String json_data) {
        //界面已关闭或用户已登录，不再显示
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (AppApplication.consumer.getId() != 0) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json_data);
            // The dialog appears only when code is 200 and data.money is above 0; a missing field
            // throws and is caught, so no dialog is shown.
            if (jsonObject.getInt("code") != 200) {
                return;
            }
            double money = jsonObject.getJSONObject("data").getDouble("money");
            if (money > 0) {
                new MainPage_RegisterAwardDialog(context, money).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailureMessage(String requestCode, String requestUrl, RequestFailureCode failureCode) {
        // A failure is only logged, and the user sees nothing.
        LogTools.println("test", "注册奖励获取失败=" + failureCode);
    }
}
