package com.calroza.tqgamesdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mtjstatsdk.StatSDKService;
import com.calroza.tqgamesdk.api.ApiClient;
import com.calroza.tqgamesdk.model.GameInfo;
import com.calroza.tqgamesdk.model.TaskInfo;
import com.calroza.tqgamesdk.utils.SpUtils;
import com.calroza.tqgamesdk.utils.SystemInfoUtils;
import com.calroza.tqgamesdk.view.activity.H5GameActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 拉起游戏类
public class GameLauncher {
    /**
     * The context passed to the first getInstance is kept; later arguments are ignored.
     */
    private static GameLauncher instance = null;
    private Context context;

    public GameLauncher(Context context) {
        // Application context, so the static instance does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static GameLauncher getInstance(Context context) {
        if (instance == null) {
            instance = new GameLauncher(context);
        }
        return instance;
    }

    public void openGame(final Context context, @NonNull String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // userId is added only when stored and non-empty; after logout the request carries just
        // the game id.
        String userId = (String) SpUtils.get(this.context, "user_id", "");
        if (!TextUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }
        ApiClient.getInstance(context).getGameDetail(map, new ApiClient.ResponseCallback<GameInfo>() {
            @Override
            public void onError(String msg) {
                // Shown for every error, whatever the cause.
                Toast.makeText(context, "不存在该游戏，请检查游戏ID是否正确", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(GameInfo bean) {
                // A null result is dropped with no message.
                if (bean != null) {
                    launchGame(context, bean);
                }
            }
        });
    }

    public void launchGame(Context context, GameInfo itemBean) {
        // 游戏形态
        String gameForm = String.valueOf(itemBean.gameForm);
        // 游戏ID
        String mediaGameId = String.valueOf(itemBean.mediaGameId);
        // 游戏平台ID
        String gameId = String.valueOf(itemBean.gameId);
        // 游戏类型
        String gameType = String.valueOf(itemBean.gameType);
        // 用户ID
        String userId = (String) SpUtils.get(this.context, "user_id", "");
        // String.valueOf turns a null object into "null", so this only skips when gameForm is an
        // actual empty string.
        if (!TextUtils.isEmpty(gameForm)) {
            // 游戏形态：1表示H5，其他为小程序
            if ("1".equals(gameForm)) {
                Intent intent = new Intent(this.context, H5GameActivity.class);
                Bundle bundle = new Bundle();
                // 游戏URL
                bundle.putString("URL", String.valueOf(itemBean.url));
                // 游戏ID
                bundle.putString("MEIDA_GAME_ID", mediaGameId);
                // 游戏平台ID
                bundle.putString("GAME_ID", gameId);
                // 游戏类型
                bundle.putString("GAME_TYPE", gameType);
                // 游戏形态
                bundle.putString("game_form", gameForm);
                // 游戏名字
                bundle.putString("GAME_NAME", String.valueOf(itemBean.gameName));
                // 接口类型
                bundle.putString("API_TYPE", String.valueOf(itemBean.apiType));
                // The first task's score is passed only when media_nature is 1 and tasks exist;
                // otherwise "-1".
                if (TQGameSDK.media_nature == 1) {
                    List<TaskInfo> taskList = itemBean.taskList;
                    if (taskList != null && taskList.size() > 0) {
                        bundle.putString("FIRST_TASK_SCORE", String.valueOf(taskList.get(0).score));
                    } else {
                        bundle.putString("FIRST_TASK_SCORE", String.valueOf("-1"));
                    }
                } else {
                    bundle.putString("FIRST_TASK_SCORE", String.valueOf("-1"));
                }
                intent.putExtras(bundle);
                // The launch may come from the application context, which needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                StatSDKService.onEvent(this.context, "OPEN_H5_GAME", itemBean.gameName, "YOUR_MTJ_APP_KEY");
                context.startActivity(intent);
            } else {
                StatSDKService.onEvent(this.context, "OPEN_MINI_GAME", itemBean.gameName, "YOUR_MTJ_APP_KEY");

                String apiType = String.valueOf(itemBean.apiType);

                IWXAPI api = WXAPIFactory.createWXAPI(context, String.valueOf(itemBean.appId));
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = String.valueOf(itemBean.userName); // 填小程序原始id
                String sn = "";
                // sn stays empty without READ_PHONE_STATE.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    sn = SystemInfoUtils.getSerialNumber(context);
                }
                // Values are joined as they are, so an empty userId or sn gives "user_id=" or
                // "sn=" with nothing after it.
                String path = "game/?app_key=" + TQGameSDK.appKey + "&user_id=" + userId + "&game_form=" + gameForm + "&game_type=" + gameType + "&game_id=" + mediaGameId + "&api_type=" + apiType + "&dn=" + SystemInfoUtils.getDeviceName() + "&sn=" + sn + "&media_nature=" + TQGameSDK.media_nature;
                req.path = path.toString();
                // Only "0" opens the preview build; any other value, including "null", opens the
                // release build.
                if ("0".equals(String.valueOf(itemBean.miniProgramType))) {
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
                } else {
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                }
                api.sendReq(req);
            }

            // Logged for both H5 and mini-program games, after the launch is attempted.
            StatSDKService.onEvent(this.context, "gamelauch", String.valueOf(itemBean.gameName), "YOUR_MTJ_APP_KEY");
        }
    }
}
