/*
 * A dialog whose content is a given view with a given theme, optionally sized to fixed pixel
 * dimensions.
 */
package com.calroza.tqgamesdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 显示自定义内容的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View layout, int style) {
        super(context, style);
        setContentView(layout);
    }

    /**
     * @param width  对话框宽度（像素）
     * @param height 对话框高度（像素）
     */
    public CustomDialog(Context context, int width, int height, View layout, int style) {
        // The size is applied after setContentView, through the window's current attributes. If
        // getWindow returns null, the dialog keeps its default size.
        // WindowManager.LayoutParams.MATCH_PARENT or WRAP_CONTENT can be passed instead of pixels.
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
    }
}
