/*
 * Sends form-encoded POST requests to the game endpoints on the app's server through one shared
 * OkHttp client. Each public method picks a path and a Converter. post adds appKey, a timestamp
 * and a sign over all fields, enqueues the call, and then checks the HTTP status, the JSON code
 * and the converted result in that order. Success and every failure reach the ResponseCallback on
 * the main thread through one Handler. Most methods unwrap only the data field, while getCoinInfo
 * and consumeEnergy pass on the whole ApiResponse.
 */
package com.calroza.tqgamesdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvavia.cointrade.util.BasicUtil;
import com.calroza.tqgamesdk.TQGameSDK;
import com.calroza.tqgamesdk.model.ApiResponse;
import com.calroza.tqgamesdk.model.GameInfo;
import com.calroza.tqgamesdk.model.QuestionResponse;
import com.calroza.tqgamesdk.model.UserInfo;
import com.calroza.tqgamesdk.utils.JsonUtils;
import com.calroza.tqgamesdk.utils.LogUtils;
import com.calroza.tqgamesdk.utils.Md5Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 游戏库接口请求类。所有请求都是POST表单，在后台线程执行，回调在主线程。
 * 每个请求都带上 appKey、timestamp 和 sign：sign 是按键名排序后 "k=v" 用 "&" 连接、再接上 appKey 的MD5（大写）。
 * 返回结构 {"code":0,"message":"","server_time":毫秒,"data":...}，code 为 0 表示成功。
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    private static final int SUCCESS_CODE = 0;
    /**
     * Connect and read timeouts in milliseconds; a timeout arrives in onFailure and is reported as
     * a network failure.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 8000;

    // 接口地址，接在应用的服务器地址（BasicUtil.WEBSERVER_URL_FRONT）后面
    private static final String URL_CONFIG = "Dapi/Game/init";
    /**
     * The paths have no leading slash, so the base URL they are appended to needs to end with one.
     */
    private static final String URL_REPORT_USER = "Dapi/Game/reportUser";
    private static final String URL_GAME_DETAIL = "Dapi/Game/getGameDetail";
    private static final String URL_COIN_INFO = "Dapi/Game/getCoinInfo";
    private static final String URL_QUESTIONS = "Dapi/Game/getQuestions";
    private static final String URL_CONSUME_ENERGY = "Dapi/Game/consumeEnergy";
    private static final String URL_CLAIM_REWARD = "Dapi/Game/claimReward";
    private static final String URL_CLAIM_CACA_REWARD = "Dapi/Game/claimCaCaReward";
    private static final String URL_SUBMIT_REWARD = "Dapi/Game/submitReward";

    /**
     * Created by the first getInstance call and reused after that; later calls ignore their
     * context argument.
     */
    private static ApiClient instance = null;
    private Context context;
    private OkHttpClient client;
    private Handler handler = new Handler(Looper.getMainLooper());

    private ApiClient(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * 请求回调。失败时 onFailure 和 onError 都会被调用，调用方重写其中一个即可。
     */
    public static abstract class ResponseCallback<T> {
        /**
         * Runs on the main thread, and only when the HTTP status is successful, code is 0 and the
         * converter returned a non-null result.
         */
        public abstract void onSuccess(T t);

        public void onFailure(String msg) {
        }

        public void onError(String msg) {
        }
    }

    /**
     * 把接口返回的json转成回调需要的类型，返回null表示数据解析失败
     */
    private interface Converter<T> {
        T convert(String json);
    }

    /**
     * Returns the data field as a string; a response whose code is 0 but whose data is null still
     * ends as the "数据解析错误" failure.
     */
    private static final Converter<String> STRING_DATA = new Converter<String>() {
        @Override
        public String convert(String json) {
            ApiResponse<String> response = JsonUtils.parseStringResponse(json);
            return response == null ? null : response.data;
        }
    };

    /**
     * 获取SDK配置
     */
    public void getConfig(Map<String, String> params, ResponseCallback<String> callback) {
        post(URL_CONFIG, params, STRING_DATA, callback);
    }

    /**
     * 上报用户ID
     */
    public void reportUser(Map<String, String> params, ResponseCallback<String> callback) {
        post(URL_REPORT_USER, params, STRING_DATA, callback);
    }

    /**
     * 获取游戏详情
     */
    public void getGameDetail(Map<String, String> params, ResponseCallback<GameInfo> callback) {
        post(URL_GAME_DETAIL, params, new Converter<GameInfo>() {
            @Override
            public GameInfo convert(String json) {
                ApiResponse<GameInfo> response = JsonUtils.parseGameResponse(json);
                return response == null ? null : response.data;
            }
        }, callback);
    }

    /**
     * 获取用户的金币信息和游戏列表
     */
    public void getCoinInfo(Map<String, String> params, ResponseCallback<ApiResponse<UserInfo>> callback) {
        post(URL_COIN_INFO, params, new Converter<ApiResponse<UserInfo>>() {
            @Override
            public ApiResponse<UserInfo> convert(String json) {
                // The whole response is passed on, so the caller can also read the fields beside
                // data.
                return JsonUtils.parseUserInfoResponse(json);
            }
        }, callback);
    }

    /**
     * 获取卡卡题目
     */
    public void getQuestions(Map<String, String> params, ResponseCallback<QuestionResponse> callback) {
        post(URL_QUESTIONS, params, new Converter<QuestionResponse>() {
            @Override
            public QuestionResponse convert(String json) {
                ApiResponse<QuestionResponse> response = JsonUtils.parseQuestionSetResponse(json);
                // A question set without its questions list counts as a parse failure.
                if (response == null || response.data == null || response.data.questions == null) {
                    return null;
                }
                return response.data;
            }
        }, callback);
    }

    /**
     * 消耗能量（一轮答题结束），返回下一档奖励
     */
    public void consumeEnergy(String userId, int rightCount, ResponseCallback<ApiResponse<String>> callback) {
        // consumeEnergy builds its own parameters from the user id and the right-answer count;
        // post adds the rest.
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("rightNum", String.valueOf(rightCount));
        post(URL_CONSUME_ENERGY, params, new Converter<ApiResponse<String>>() {
            @Override
            public ApiResponse<String> convert(String json) {
                return JsonUtils.parseStringResponse(json);
            }
        }, callback);
    }

    /**
     * 领取答题奖励
     */
    public void claimReward(Map<String, String> params, ResponseCallback<String> callback) {
        post(URL_CLAIM_REWARD, params, STRING_DATA, callback);
    }

    /**
     * 领取刮卡奖励
     */
    public void claimCaCaReward(Map<String, String> params, ResponseCallback<String> callback) {
        post(URL_CLAIM_CACA_REWARD, params, STRING_DATA, callback);
    }

    /**
     * 领取游戏任务奖励
     */
    public void submitReward(Map<String, String> params, ResponseCallback<String> callback) {
        post(URL_SUBMIT_REWARD, params, STRING_DATA, callback);
    }

    private <T> void post(final String path, Map<String, String> params, final Converter<T> converter, final ResponseCallback<T> callback) {
        // Copies the caller's map, so adding appKey, timestamp and sign never changes it; null
        // params send only those three fields.
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        map.put("appKey", String.valueOf(TQGameSDK.appKey));
        // A timestamp supplied by the caller is kept; otherwise the current time in milliseconds
        // is used.
        if (!map.containsKey("timestamp")) {
            map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        }
        // The sign is computed before it is put into the map, so it covers every other field,
        // appKey and timestamp included, but not itself.
        map.put("sign", sign(map));

        FormBody.Builder formBuilder = new FormBody.Builder();
        for (String key : map.keySet()) {
            // A null value in the caller's map is sent as the text "null".
            formBuilder.add(key, String.valueOf(map.get(key)));
        }
        final String url = BasicUtil.WEBSERVER_URL_FRONT + path;
        LogUtils.debug(TAG, "request " + url + " " + map);
        Request request = new Request.Builder().url(url).post(formBuilder.build()).build();
        // enqueue runs the call on OkHttp's own threads, so both callbacks below, and the
        // converter, run off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.error(TAG, url + " " + e.getMessage());
                deliverFailure(callback, "网络连接失败，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json;
                try {
                    // The body is read once and the response is closed in finally; the status code
                    // and isSuccessful can still be read after closing.
                    json = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    LogUtils.error(TAG, url + " " + e.getMessage());
                    deliverFailure(callback, "网络连接失败，请稍后重试");
                    return;
                } finally {
                    response.close();
                }
                LogUtils.debug(TAG, "response " + url + " " + json);
                // The checks run in order: HTTP status, then JSON code, then conversion, and the
                // first failure stops the rest.
                if (!response.isSuccessful()) {
                    deliverFailure(callback, "服务器错误：" + response.code());
                    return;
                }
                // The -1 fallback is not SUCCESS_CODE, so a response without a readable code takes
                // the error path with its message field, or an empty string.
                int code = JsonUtils.optInt(json, "code", -1);
                if (code != SUCCESS_CODE) {
                    deliverFailure(callback, JsonUtils.optString(json, "message", ""));
                    return;
                }
                final T result = converter.convert(json);
                if (result == null) {
                    deliverFailure(callback, "数据解析错误");
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    private void deliverFailure(final ResponseCallback<?> callback, final String msg) {
        // Both failure methods run in turn on the main thread; with a null callback the failure
        // goes unreported.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(msg);
                    callback.onError(msg);
                }
            }
        });
    }

    /**
     * 签名：按键名排序后 "k=v" 用 "&" 连接，再接上 appKey，取MD5
     */
    private static String sign(Map<String, String> map) {
        // Keys sort in String natural order, so uppercase comes before lowercase. Example with
        // userId=7, rightNum=3, appKey K and timestamp T: the signed text is
        // "appKey=K&rightNum=3&timestamp=T&userId=7K".
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(key).append("=").append(map.get(key));
        }
        // A null or empty appKey appends nothing here.
        builder.append(TextUtils.isEmpty(TQGameSDK.appKey) ? "" : TQGameSDK.appKey);
        return Md5Utils.md5String(builder.toString());
    }
}
