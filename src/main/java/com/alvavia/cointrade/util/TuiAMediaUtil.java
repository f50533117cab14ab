/*
 * Fetches an activity link for the current user and later reports an exposure for it, using one
 * request helper for both calls. A successful fetch is stored in tuiAMedia and passed to the
 * TuiAMediaImpl callback, and reportMessage uses the stored id, so it sends only after a
 * successful fetch. Responses are told apart by whether the request URL contains the report path.
 */
package com.alvavia.cointrade.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.TuiAMedia;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;

import org.json.JSONObject;

/**
 * 推啊 互动广告（转盘抽奖活动）：获取活动地址，曝光上报
 * 回调在主线程
 */
public class TuiAMediaUtil implements HttpRequestUtil.HttpRequestResultInterface {

    private String getTuiAMediaUrl = "/Dapi/TuiA/getTuiAUrl";
    private String reportTuiAMediaUrl = "/Dapi/TuiA/reportMessage";

    private Context context;
    private TuiAMediaImpl impl;
    private OkHttpRequestUtil requestUtil;
    private TuiAMedia tuiAMedia;

    public interface TuiAMediaImpl {
        void getTuiAMediaDataOk(TuiAMedia tuiAMedia);

        void getTuiAMediaDataFail();
    }

    public TuiAMediaUtil(Context context, TuiAMediaImpl impl) {
        this.context = context;
        this.impl = impl;
        requestUtil = new OkHttpRequestUtil(this);
    }

    /**
     * 获取活动地址
     */
    public void getTuiAUrl() {
        ArrayMap<String, Object> requestParams = new ArrayMap<>(3);
        requestParams.put("token", AppApplication.consumer.getToken());
        requestParams.put("device", 2);
        requestParams.put("imei", BasicUtil.getIMEI(context));
        requestUtil.submitHttpRequest_PostRequest(getTuiAMediaUrl, requestParams);
    }

    /**
     * 曝光上报
     */
    public void reportMessage() {
        // Before a successful getTuiAUrl there is no id to report, so the call does nothing.
        if (tuiAMedia == null) {
            return;
        }
        ArrayMap<String, Object> requestParams = new ArrayMap<>(3);
        requestParams.put("token", AppApplication.consumer.getToken());
        requestParams.put("device", 2);
        requestParams.put("activity_id", tuiAMedia.getId());
        requestUtil.submitHttpRequest_PostRequest(reportTuiAMediaUrl, requestParams);
    }

    @Override
    public void requestSucceedResult(String requestCode, String requestUrl, String json_data) {
        // Report responses are only logged and never reach impl.
        if (requestUrl.contains(reportTuiAMediaUrl)) {
            LogTools.println("test", "推啊曝光上报=" + json_data);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json_data);
            // Any code other than 200 is reported to impl as a failure.
            if (jsonObject.getInt("code") != 200) {
                impl.getTuiAMediaDataFail();
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            tuiAMedia = new TuiAMedia();
            // id is optional and becomes an empty string when absent, while a missing activity_url
            // throws and is reported as a failure.
            tuiAMedia.setId(data.optString("id"));
            tuiAMedia.setActivityUrl(data.getString("activity_url"));
            impl.getTuiAMediaDataOk(tuiAMedia);
        } catch (Exception e) {
            e.printStackTrace();
            impl.getTuiAMediaDataFail();
        }
    }

    @Override
    public void requestFailureMessage(String requestCode, String requestUrl, RequestFailureCode failureCode) {
        // A failed report is dropped silently; only a failed fetch calls getTuiAMediaDataFail.
        if (requestUrl.contains(reportTuiAMediaUrl)) {
            return;
        }
        impl.getTuiAMediaDataFail();
    }
}
