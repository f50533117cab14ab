/*
 * Requests the SDK configuration from the server through ApiClient, sending the user id stored in
 * shared preferences, and on success copies each returned field into shared preferences under its
 * own key so other code can read it later. It also updates the static TQGameSDK.media_nature and
 * sets the static initialized flag. A failure only logs the message and leaves both as they were.
 */
package com.calroza.tqgamesdk.api;

import android.content.Context;

import com.calroza.tqgamesdk.TQGameSDK;
import com.calroza.tqgamesdk.utils.JsonUtils;
import com.calroza.tqgamesdk.utils.LogUtils;
import com.calroza.tqgamesdk.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 从服务器获取SDK配置并保存到SP里面；成功一次后本进程内不再请求
 */
public class AppInitializer {
    private static final String TAG = "AppInitializer";
    public static boolean initialized = false;

    public void init(final Context context) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns the stored value, whatever its type, into text for the request
        // parameter.
        String userId = String.valueOf(SpUtils.get(context, "user_id", ""));
        params.put("userId", userId);
        ApiClient.getInstance(context).getConfig(params, new ApiClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // 奖励图标
                SpUtils.put(context, "REWARD_ICON", JsonUtils.optString(data, "reward_icon", ""));
                // 激励视频广告位ID，为空时不展示视频
                SpUtils.put(context, "REWARD_VIDEO_AD", JsonUtils.optString(data, "reward_video_ad", ""));
                // 刮卡每次消耗的能量
                SpUtils.put(context, "CACA_ENERGY", JsonUtils.optString(data, "caca_energy", ""));
                // 奖励单位（如：金币）
                SpUtils.put(context, "reward_unit", JsonUtils.optString(data, "reward_unit", "0"));
                // 隔多少次启动才展示游戏封面刮卡
                SpUtils.put(context, "CONTINUOUS_TIMES", JsonUtils.optString(data, "continuous_times", "0"));
                // 游戏封面刮卡开关
                SpUtils.put(context, "CACA_BANNER_STATUS", JsonUtils.optString(data, "caca_banner_status", "0"));
                // 卡卡答题开关
                String cacaStatus = JsonUtils.optString(data, "caca_status", "");
                // An empty caca_status keeps the previously stored CACA_SWITCH. Every other key
                // above is always overwritten, with its default when the field is absent.
                if (cacaStatus.length() > 0) {
                    SpUtils.put(context, "CACA_SWITCH", cacaStatus);
                }
                // The current media_nature is passed as the fallback, so a response without this
                // field leaves it unchanged.
                TQGameSDK.media_nature = JsonUtils.optInt(data, "media_nature", TQGameSDK.media_nature);
                // Set only on the success path; onFailure does not touch it.
                initialized = true;
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.error(TAG, msg);
            }
        });
    }
}
