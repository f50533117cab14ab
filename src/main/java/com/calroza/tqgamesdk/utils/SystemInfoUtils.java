/*
 * Reads the device serial and name from Build fields.
 */
package com.calroza.tqgamesdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class SystemInfoUtils {

    /**
     * 设备序列号，需要 READ_PHONE_STATE 权限；取不到时返回空字符串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNumber(Context context) {
        String serial;
        try {
            // From API 26 the serial must come from getSerial, which throws SecurityException when
            // the phone-state permission is missing.
            if (Build.VERSION.SDK_INT >= 26) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (SecurityException e) {
            serial = "";
        }
        // Null and Build.UNKNOWN are both folded into the empty-string result.
        return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
    }

    /**
     * 设备名：厂商 + 型号
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
