/*
 * Handles broadcasts from the JPush SDK, and only a tapped notification leads to any action. On a
 * tap it clears that notification and checks where this app's task sits among the running tasks.
 * It then opens LogoActivity when the app is not found, or MainActivity otherwise. onReceive
 * stores the state in a field before onClickRespond reads it.
 */
package com.alvavia.cointrade.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alvavia.cointrade.activity.LogoActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.util.LogTools;

import java.util.List;

/**
 * 自定义接收器
 */
public class JPushBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set again on every broadcast by confirmationAppRuning. onClickRespond only tells 0 apart
     * from non-zero, so 1 and 2 open the same screen.
     */
    private int AppRunningState = 0; //0： 未运行 1：任务栈最前 2：其他位置

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Computed for every action, including the ones that are ignored.
        AppRunningState = confirmationAppRuning(context);
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {  // 注册ID
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {  // 自定义消息内容
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {  // 接收到推送下来的通知
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {  // 用户点击打开了通知
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            // Removes the tapped notification from the tray before navigating.
            JPushInterface.clearNotificationById(context, notifactionId);
            onClickRespond(context, bundle);
        }

    }

    private void onClickRespond(Context context, Bundle bundle) {
        //打开自定义的Activity
        LogTools.println("test","AppRunningState=" + AppRunningState);
        Intent intent = new Intent();
        // Both branches set NEW_TASK, which is needed when starting an activity from a receiver's
        // context. CLEAR_TOP and SINGLE_TOP reuse an existing instance of the target and clear the
        // activities above it.
        if (AppRunningState == 0){
            intent.setClass(context, LogoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }else {
            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Scans up to 100 running tasks, most recent first, for one whose top and base activities both
     * belong to a fixed package name. A match at index 0 gives 1, a match at a later index gives
     * 2, and no match gives 0.
     */
    private int confirmationAppRuning(Context context) {
        int AppRactivity = 0; //0： 未运行 1：任务栈最前 2：其他位置
        List<ActivityManager.RunningTaskInfo> list = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(100);
        for (int i = 0; i < list.size(); i++) {
            ActivityManager.RunningTaskInfo info = list.get(i);
            if (info.topActivity.getPackageName().equals("com.lorrovia.connotationtalk")
                    && info.baseActivity.getPackageName().equals("com.lorrovia.connotationtalk")) {
                if(i == 0){
                    AppRactivity = 1;
                }else {
                    AppRactivity = 2;
                }
                break;
            }
        }
        return AppRactivity;
    }
}
