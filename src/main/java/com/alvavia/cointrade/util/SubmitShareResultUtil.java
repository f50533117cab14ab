/*
 * Reports a completed share to the server with the user token, the shared item's id, the share
 * channel and a sign value, and then only logs the response.
 */
package com.alvavia.cointrade.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.IntensionContent;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;

import org.json.JSONObject;

/**
 * 分享成功后上报服务器（分享统计）
 * 分享回调可能在子线程，请求工具类内含Handler，所以切回主线程再提交
 */
public class SubmitShareResultUtil implements HttpRequestUtil.HttpRequestResultInterface {

    private String shareStatisticsUrl = "/Dapi/User/shareStatisticsAction";

    public SubmitShareResultUtil() {
    }

    /**
     * @param intensionContent 分享的内容
     * @param shareType        分享渠道 1微博 2微信 3朋友圈 4QQ
     */
    public void shareStatisticsAction(IntensionContent intensionContent, int shareType) {
        // Nothing is reported for a null item.
        if (intensionContent == null) {
            return;
        }
        // The parameters are built on the calling thread, so the token and id are read at call
        // time; only the request itself is posted to the main thread.
        final ArrayMap<String, Object> requestParams = new ArrayMap<>(6);
        requestParams.put("token", AppApplication.consumer.getToken());
        requestParams.put("device", 2);
        requestParams.put("joke_id", intensionContent.getId());
        requestParams.put("share_type", shareType);
        // The sign is computed by BasicUtil from the token and the action name.
        requestParams.put("sign", BasicUtil.getAvertBrushMD5Str(AppApplication.consumer.getToken(), "shareStatisticsAction"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A new request helper is created for each report, with this object receiving its
                // result.
                new OkHttpRequestUtil(SubmitShareResultUtil.this).submitHttpRequest_PostRequest(shareStatisticsUrl, requestParams);
            }
        });
    }

    @Override
    public void requestSucceedResult(String requestCode, String requestUrl, String json_data) {
        try {
            // Only the code is logged; a body that is not JSON or has no code is caught and
            // printed.
            JSONObject jsonObject = new JSONObject(json_data);
            LogTools.println("test", "分享上报 code=" + jsonObject.getInt("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailureMessage(String requestCode, String requestUrl, RequestFailureCode failureCode) {
        LogTools.println("test", "分享上报失败=" + failureCode);
    }
}
