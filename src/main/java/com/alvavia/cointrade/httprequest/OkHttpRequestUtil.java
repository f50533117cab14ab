/*
 * Sends form POSTs and plain GETs with OkHttp on a background pool and delivers each outcome to
 * the callback given at construction, through a Handler. Each submit method prepares its inputs on
 * the caller's thread, returns a random request code at once, and queues a task that makes the
 * blocking call. That task packs the code, URL, success flag, failure code and body into a
 * RespondResult and posts it as a Message. The Handler then calls requestSucceedResult or
 * requestFailureMessage, so callers match each reply to its call by the returned code.
 */
package com.alvavia.cointrade.httprequest;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.LogTools;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpRequestUtil {

    /**
     * Message 'what' tag that both send methods set and the Handler's switch waits for; messages
     * with any other value are ignored.
     */
    private final int HTTP_REQUEST_RESULT = 222222;
    /**
     * Both timeouts are in milliseconds and are applied once in the constructor: 5 s to connect
     * and 8 s between reads.
     */
    private final int CONNECTION_TIMEOUT = 5000;
    private final int SERVER_REQUEST_TIMEOUT = 8000;

    private String logTag = "jkts";
    /**
     * One client per instance, shared by every request this instance sends.
     */
    private OkHttpClient client;

    //回调接口
    private HttpRequestUtil.HttpRequestResultInterface resultImpl;
    //强制关闭
    private boolean freedomShutDown;
    //其他
    private Handler mHanlder = null;

    /**
     * Must be constructed on a thread that has a Looper, because the handler field is built with
     * the no-argument Handler constructor during construction and binds to that thread. All
     * callbacks later run on that thread.
     */
    public OkHttpRequestUtil(HttpRequestUtil.HttpRequestResultInterface resultImpl) {
        this.resultImpl = resultImpl;
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(SERVER_REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Sends to WEBSERVER_URL_FRONT + path. The caller's map is changed: package_name and
     * channelName are added, replacing any entries with the same keys. Every value must be
     * non-null because toString is called on it. A null map posts an empty form without the two
     * extra fields. The code is returned before the request runs.
     */
    public String submitHttpRequest_PostRequest(final String path, ArrayMap<String, Object> paramesMap) {
        String requestCode = getRandomCode();
        FormBody.Builder formBuilder = new FormBody.Builder();
        RequestBody formBody = null;
        if (null != paramesMap) {
            paramesMap.put("package_name", AppApplication.context.getPackageName());
            paramesMap.put("channelName", BasicUtil.getChannelNameFromXML());
            for (String key : paramesMap.keySet()) {
                LogTools.println(logTag, "请求的参数----------" + key + "=" + paramesMap.get(key));
                formBuilder.add(key, paramesMap.get(key).toString());
            }
        }
        String url = BasicUtil.WEBSERVER_URL_FRONT + path;
        formBody = formBuilder.build();
        RequestBody finalFormBody = formBody;
        final String finalRequestCode = requestCode;
        // The call runs on AppApplication's shared pool, and the returned code is the only link
        // between this call and the later callback.
        AppApplication.actionThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                sendHttpPost_PHP(finalRequestCode, url, finalFormBody);
            }
        });
        return requestCode;
    }

    /**
     * Works like the path variant, but posts to the full URL it is given, with no server prefix.
     */
    public String submitHttpRequest_PostRequestByUrl(final String webUrl, ArrayMap<String, Object> paramesMap) {
        String requestCode = getRandomCode();
        FormBody.Builder formBuilder = new FormBody.Builder();
        RequestBody formBody = null;
        if (null != paramesMap) {
            paramesMap.put("channelName", BasicUtil.getChannelNameFromXML());
            paramesMap.put("package_name", AppApplication.context.getPackageName());
            for (String key : paramesMap.keySet()) {
                LogTools.println(logTag, "请求的参数----------" + key + "=" + paramesMap.get(key));
                formBuilder.add(key, paramesMap.get(key).toString());
            }
        }
        formBody = formBuilder.build();
        RequestBody finalFormBody = formBody;
        final String finalRequestCode = requestCode;
        AppApplication.actionThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                sendHttpPost_PHP(finalRequestCode, webUrl, finalFormBody);
            }
        });
        return requestCode;
    }

    /**
     * GET to a full URL with no added parameters; the result arrives through the same Handler as
     * POST results.
     */
    public String submitHttpRequest_GetRequest(final String webUrl) {
        String requestCode = getRandomCode();
        final String finalRequestCode = requestCode;
        AppApplication.actionThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                sendHttpGet_PHP(finalRequestCode, webUrl);
            }
        });
        return requestCode;
    }


    /**
     * A null callback drops every result. Failures are also dropped while freedomShutDown is true,
     * but successes are always delivered, with the body trimmed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == resultImpl) {
                return;
            }
            switch (msg.what) {
                case HTTP_REQUEST_RESULT:
                    RespondResult respondResult = (RespondResult) msg.obj;
                    if (respondResult.requestSucceed) {
                        //请求成功
                        LogTools.println(logTag, respondResult.requestUrl + "服务器返回=" + respondResult.respondStr);
                        resultImpl.requestSucceedResult(respondResult.requestCode, respondResult.requestUrl, respondResult.respondStr.trim());
                    } else {
                        //请求失败
                        if (!freedomShutDown) {
                            LogTools.println(logTag, respondResult.requestUrl + "请求失败=" + respondResult.respondStr);
                            resultImpl.requestFailureMessage(respondResult.requestCode, respondResult.requestUrl, respondResult.failureCode);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Blocking, and synchronized on this instance, so the pool runs at most one POST or GET of the
     * same instance at a time while later ones wait. Status 200 gives success with the trimmed
     * body. Any other status gives SERVICE_CONNECT_FAILURE, with the response description as text.
     * No active network, or any exception including a timeout, gives NETWORK_CONNECT_FAILURE with
     * no text.
     */
    private synchronized void sendHttpPost_PHP(final String requestCode, final String requestUrl, RequestBody formBody) {
        boolean networkState = BasicUtil.getNetworkState();
        RespondResult respondResult = new RespondResult();
        respondResult.requestCode = requestCode;
        respondResult.requestUrl = requestUrl;
        if (networkState) {
            //判断网络在线情况
            try {
                Request request = new Request.Builder()
                        .url(requestUrl)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                // Only exactly 200 counts here, while the GET path accepts any 2xx, so a 204 reply
                // is a failure for POST.
                if (response.code() == 200) {
                    String resultStr = response.body().string();
                    respondResult.requestSucceed = true;
                    respondResult.respondStr = resultStr.trim();
                } else {
                    String errorStr = response.toString();
                    respondResult.failureCode = RequestFailureCode.SERVICE_CONNECT_FAILURE;
                    respondResult.requestSucceed = false;
                    respondResult.respondStr = errorStr.trim();
                }
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
                respondResult.requestSucceed = false;
                respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
            }
        } else {
            //没有网络连接
            respondResult.requestSucceed = false;
            respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
        }
        // Both the online and the offline branches end here, so each request produces one message.
        if (null != handler) {
            Message message = handler.obtainMessage();
            message.what = HTTP_REQUEST_RESULT;
            message.obj = respondResult;
            handler.sendMessage(message);
        }
    }

    /**
     * Same flow as the POST sender, except that any 2xx status counts as success through
     * isSuccessful.
     */
    private synchronized void sendHttpGet_PHP(final String requestCode, final String requestUrl) {
        boolean networkState = BasicUtil.getNetworkState();
        RespondResult respondResult = new RespondResult();
        respondResult.requestCode = requestCode;
        respondResult.requestUrl = requestUrl;
        if (networkState) {
            //判断网络在线情况
            try {
                Request request = new Request.Builder()
                        .url(requestUrl)
                        .build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String resultStr = response.body().string();
                    respondResult.requestSucceed = true;
                    respondResult.respondStr = resultStr.trim();
                } else {
                    String errorStr = response.toString();
                    respondResult.failureCode = RequestFailureCode.SERVICE_CONNECT_FAILURE;
                    respondResult.requestSucceed = false;
                    respondResult.respondStr = errorStr.trim();
                }
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
                respondResult.requestSucceed = false;
                respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
            }
        } else {
            //没有网络连接
            respondResult.requestSucceed = false;
            respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
        }
        if (null != handler) {
            Message message = handler.obtainMessage();
            message.what = HTTP_REQUEST_RESULT;
            message.obj = respondResult;
            handler.sendMessage(message);
        }
    }


    /**
     * Carries one outcome from the worker thread to the Handler in Message.obj; respondStr stays
     * null for network failures.
     */
    class RespondResult {
        String requestCode;
        String requestUrl;
        boolean requestSucceed;
        RequestFailureCode failureCode;
        String respondStr;
    }

    /**
     * Joins five independent digits from 0 to 9, so 0,4,7,1,9 gives "04719". Leading zeros are
     * kept, which allows 100000 codes, and two requests can get the same one.
     */
    public String getRandomCode() {
        String randomCode = "";
        Random random = new Random();
        for (int i = 0; i < 5; i++) {
            randomCode = randomCode + random.nextInt(10);
        }
        return randomCode.trim();
    }

}
