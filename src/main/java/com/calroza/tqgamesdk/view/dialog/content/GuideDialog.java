/*
 * Inflates the guide layout for use as dialog content, exposing the view and a hook for its start
 * button.
 */
package com.calroza.tqgamesdk.view.dialog.content;

import android.content.Context;
import android.view.View;

import com.calroza.tqgamesdk.R;
import com.calroza.tqgamesdk.listener.ClickListener;

/**
 * 首次进入时的引导弹窗内容
 */
public class GuideDialog {
    public View contentView;

    public GuideDialog(Context context) {
        contentView = View.inflate(context, R.layout.tq_layout_dialog_guide, null);
    }

    public void setClickListener(ClickListener listener) {
        // Only the start button gets the listener, and each call replaces the previous one.
        // ClickListener has to be a View.OnClickListener type to be passed here.
        contentView.findViewById(R.id.tq_btn_guide_start).setOnClickListener(listener);
    }
}
