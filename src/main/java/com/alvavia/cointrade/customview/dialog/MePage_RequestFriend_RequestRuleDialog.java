/*
 * Shows a full-screen invitation-rule dialog. It puts the given text into one text view and closes
 * when the close icon is tapped.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvavia.cointrade.R;

/**
 * 邀请好友规则的Dialog
 */

public class MePage_RequestFriend_RequestRuleDialog extends Dialog {
    private Context context;

    /**
     * The text is stored in no field; it only reaches the text view through setCustomView.
     */
    public MePage_RequestFriend_RequestRuleDialog(Context context, String text) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        setCustomView(text);
    }

    private void setCustomView(String text) {
        View view = getLayoutInflater().inflate(R.layout.dialog_mepage_requestfriend_requestrule, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, layoutParams);
        // The text is shown as given, with no HTML parsing, so markup appears literally.
        TextView textView01 = view.findViewById(R.id.textView01);
        textView01.setText(text);
        // The close icon dismisses the dialog through closeDialg.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialg();
            }
        });
    }


    private void windowDeploy() {
        Window dialogWindow = getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCanceledOnTouchOutside(true);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * 关闭dialog
     */
    private void closeDialg() {
        this.dismiss();
    }
}
