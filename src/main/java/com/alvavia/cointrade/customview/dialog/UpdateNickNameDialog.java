/*
 * Lets the user edit a nickname in a dialog, prefilled with the current value when one is given.
 * Submit rejects an empty value or one shorter than 3 characters with a toast and stays open.
 * Otherwise it passes the value to the optional listener and dismisses. The window setup matches
 * the feedback dialog, so the text field can focus and the layout resizes for the keyboard.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.util.OwerToastShow;

public class UpdateNickNameDialog extends Dialog {

    /**
     * Holds the nickname being edited. Its text at tap time is what submit checks and sends.
     */
    private EditText et_content;

    private UpdateNicknameListener impl;

    public interface UpdateNicknameListener {
        public void updateNickname(String content);
    }

    public UpdateNickNameDialog(Context context, String initNickname) {
        this(context, R.style.dialog_public_style, initNickname);
        setCustomView(initNickname);
    }

    /**
     * Inflates and wires the view right away, so the dialog is ready to show once constructed.
     */
    protected UpdateNickNameDialog(Context context, int theme, String initNickname) {
        super(context, theme);
        setCustomView(initNickname);
    }

    public void setUpdateNicknameListener(UpdateNicknameListener listener) {
        impl = listener;
    }

    public void setCustomView(String initNickname) {
        View contentView = getLayoutInflater().inflate(
                R.layout.dialog_updatenickname, null);
        et_content = (EditText) contentView.findViewById(R.id.et_content);
        // A null or empty initial nickname leaves the field blank instead of setting it.
        if (!TextUtils.isEmpty(initNickname))
            et_content.setText(initNickname);
        contentView.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        contentView.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_content.getText().toString())) {
                    OwerToastShow.show("昵称不能为空！");
                    return;
                }
                String nickname = et_content.getText().toString();
                // For example, "ab" is rejected and "abc" is accepted. Surrounding spaces are not
                // trimmed and count toward the length.
                if (nickname.length() < 3) {
                    OwerToastShow.show("昵称长度不能少于3位！");
                    return;
                }
                // The dialog closes after a valid submit even when no listener has been set.
                if (impl != null)
                    impl.updateNickname(nickname);
                closeDialog();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, layoutParams);

        final Window window = this.getWindow();
        // Clearing these flags lets the nickname field take focus and show the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard stays hidden at first, and when it opens the window resizes so the buttons
        // stay reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setCanceledOnTouchOutside(true);
        super.setContentView(contentView);
    }

    public void closeDialog() {
        dismiss();
    }
}
