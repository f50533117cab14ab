/*
 * Sets the status bar colour and icon style for an activity from one of three preset states, and
 * does nothing below Android 5.0.
 */
package com.alvavia.cointrade.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alvavia.cointrade.R;

/**
 * 状态栏颜色设置
 */
public class StatusBarUtils {

    /** 默认：应用主题绿色，白色图标 */
    public static final int STATE_DEFAULT = 0;
    /** 白色状态栏，深色图标 */
    public static final int STATE_WHITE = 1;
    /** 透明状态栏，内容延伸到状态栏下 */
    public static final int STATE_TRANSPARENT = 2;

    //默认情况下，设置状态栏颜色
    public static void setWindowStatusBarColor(Activity activity) {
        setWindowStatusBarColor(activity, STATE_DEFAULT);
    }

    /**
     * 根据状态码设置状态栏
     *
     * @param stateCode STATE_DEFAULT、STATE_WHITE、STATE_TRANSPARENT
     */
    public static void setWindowStatusBarColor(Activity activity, int stateCode) {
        //5.0以下不支持修改状态栏颜色
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect once the translucent flag is cleared and the system
        // bar background flag is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        switch (stateCode) {
            case STATE_WHITE:
                window.setStatusBarColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Dark status bar icons exist only from Android 6.0; on 5.x the white bar
                    // keeps light icons.
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                break;
            case STATE_TRANSPARENT:
                window.setStatusBarColor(Color.TRANSPARENT);
                // These flags let the layout extend under the transparent bar while keeping the
                // insets stable.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                break;
            // Any unknown code also lands here. Setting VISIBLE clears the light-icon and layout
            // flags that an earlier state may have set, because setSystemUiVisibility replaces the
            // whole set of flags.
            default:
                window.setStatusBarColor(activity.getResources().getColor(R.color.green_32c6a1));
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                break;
        }
    }
}
