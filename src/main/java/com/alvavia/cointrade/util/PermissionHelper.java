/*
 * Requests a set of runtime permissions for an activity and reports the outcome through a
 * listener. checkMustPermission stores the request, answers at once when nothing is missing, and
 * otherwise asks the system. The activity must forward onRequestPermissionsResult and
 * onActivityResult to this helper. If anything is still denied, a dialog offers the app's settings
 * page, and coming back from it triggers a final check that reports agree or disagree; each check
 * queries the current grant state of the stored permissions rather than the arrays the system
 * passes back.
 */
package com.alvavia.cointrade.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请工具类
 * 结果通过 OnApplyPermissionListener 返回：同意时返回的列表与申请的权限数组一一对应（数组里重复的权限也各算一条），
 * 调用方据此比较数量。被拒绝时可跳转系统设置页，返回后再检查一次。
 */
public class PermissionHelper {

    /** 跳转系统设置页的请求码 */
    private static final int REQUEST_CODE_SETTING = 29999;

    private Activity activity;
    private OnApplyPermissionListener listener;
    /**
     * requestCode, hintMessage and permissions hold the latest checkMustPermission call; a second
     * call replaces them, and the result methods read them from here.
     */
    private int requestCode;
    private String hintMessage;
    private String[] permissions;

    public interface OnApplyPermissionListener {
        /**
         * 权限全部授予
         */
        void onAgreePermission(int requestCode, List<String> grantedPermissions);

        /**
         * 有权限被拒绝
         */
        void onDisagreePermission(int requestCode, List<String> deniedPermissions);
    }

    public PermissionHelper(Activity activity, OnApplyPermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 检查并申请必须的权限
     *
     * @param requestCode 请求码
     * @param hintMessage 被拒绝时的提示语，为空使用默认提示
     * @param permissions 需要的权限
     */
    public void checkMustPermission(int requestCode, String hintMessage, String... permissions) {
        this.requestCode = requestCode;
        this.hintMessage = hintMessage;
        this.permissions = permissions;
        // Below Android 6.0 permissions are granted at install time, so the listener is called
        // synchronously here with every requested entry.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getDeniedPermissions().isEmpty()) {
            //已全部授予
            listener.onAgreePermission(requestCode, getGrantedPermissions());
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 在Activity的onRequestPermissionsResult中调用
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for another request code, or results that arrive before any check was stored,
        // are ignored. grantResults is not read, because the stored permissions are queried again.
        if (requestCode != this.requestCode || this.permissions == null) {
            return;
        }
        List<String> deniedList = getDeniedPermissions();
        if (deniedList.isEmpty()) {
            listener.onAgreePermission(requestCode, getGrantedPermissions());
            return;
        }
        showGoSettingDialog(deniedList);
    }

    /**
     * 在Activity的onActivityResult中调用（从系统设置页返回）
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result with code 29999 is handled here, whatever started it; the listener
        // receives the code of the original check, not 29999.
        if (requestCode != REQUEST_CODE_SETTING || this.permissions == null) {
            return;
        }
        List<String> deniedList = getDeniedPermissions();
        if (deniedList.isEmpty()) {
            listener.onAgreePermission(this.requestCode, getGrantedPermissions());
        } else {
            listener.onDisagreePermission(this.requestCode, deniedList);
        }
    }

    //提示用户去设置页授予权限，取消则视为拒绝
    private void showGoSettingDialog(final List<String> deniedList) {
        String message = TextUtils.isEmpty(hintMessage) ? "缺少必要的权限，应用无法正常使用，请前往设置页开启权限。" : hintMessage;
        // The dialog cannot be dismissed with back or an outside tap, so one of its two buttons
        // decides what happens next.
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, REQUEST_CODE_SETTING);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the denied list captured when the dialog was built.
                        listener.onDisagreePermission(requestCode, deniedList);
                    }
                })
                .show();
    }

    //已授予的权限（按申请数组逐条，重复的也计入）
    private List<String> getGrantedPermissions() {
        List<String> grantedList = new ArrayList<>();
        // Each array entry is checked on its own: [CAMERA, CAMERA] with the camera granted yields
        // two entries, which matches what callers compare against the array length.
        for (String permission : permissions) {
            if (isGranted(permission)) {
                grantedList.add(permission);
            }
        }
        return grantedList;
    }

    //未授予的权限
    private List<String> getDeniedPermissions() {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }

    private boolean isGranted(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
