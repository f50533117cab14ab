/*
 * Wraps the runtime permission flow in two steps. checkAndRequestMorePermissions either reports
 * success at once or asks the system for only the missing permissions. The host activity must then
 * forward its onRequestPermissionsResult to onRequestMorePermissionsResult. That method rechecks
 * the live grant state, ignoring the result arrays, and sorts the outcome into granted, denied, or
 * denied with don't-ask. toAppSetting opens this app's system settings page so a permanently
 * denied permission can be granted by hand. Both request methods cast the context to Activity, so
 * they need an Activity context.
 */
package com.calroza.tqgamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具类
 */
public class PermissionUtils {

    /**
     * 返回尚未授予的权限
     */
    public static List<String> checkMorePermissions(Context context, String[] permissions) {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Input order is kept, and an empty input array yields an empty list.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        return permissionList;
    }

    /**
     * 权限都已授予时直接回调；否则向用户申请，结果在 Activity 的 onRequestPermissionsResult 里面
     */
    public static void checkAndRequestMorePermissions(Context context, String[] permissions, int requestCode,
                                                      PermissionRequestSuccessCallBack callBack) {
        List<String> permissionList = checkMorePermissions(context, permissions);
        if (permissionList.size() == 0) {
            callBack.onHasPermission();
        } else {
            // A non-Activity context throws ClassCastException here. No callback runs on this
            // path; the answer arrives through the activity.
            ActivityCompat.requestPermissions((Activity) context,
                    permissionList.toArray(new String[permissionList.size()]), requestCode);
        }
    }

    /**
     * 处理申请结果：全部授予、被拒绝、被拒绝且不再询问
     */
    public static void onRequestMorePermissionsResult(Context context, String[] permissions, PermissionCheckCallBack callback) {
        boolean isBannedPermission = false;
        // Queries the live grant state instead of reading the grant results delivered by the
        // system.
        List<String> permissionList = checkMorePermissions(context, permissions);
        if (permissionList.size() == 0) {
            callback.onHasPermission();
            return;
        }
        for (String permission : permissionList) {
            // shouldShowRequestPermissionRationale returns false after a denial with
            // don't-ask-again, so one such permission marks the whole set as banned. It also
            // returns false for a permission that was never requested, so call this method only
            // after a request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                isBannedPermission = true;
                break;
            }
        }
        // Every permission that is still missing is reported, not only the one that triggered the
        // banned branch.
        String[] denied = permissionList.toArray(new String[permissionList.size()]);
        if (isBannedPermission) {
            callback.onUserHasAlreadyTurnedDownAndDontAsk(denied);
        } else {
            callback.onUserHasAlreadyTurnedDown(denied);
        }
    }

    /**
     * 跳转到应用的设置界面
     */
    public static void toAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }

    /**
     * Exactly one of these three methods runs for each onRequestMorePermissionsResult call.
     */
    public interface PermissionCheckCallBack {
        void onHasPermission();

        void onUserHasAlreadyTurnedDown(String... permission);

        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }
}
