/*
 * Collects free-text feedback in a dialog with a cancel button and a submit button. Submit rejects
 * empty text and text shorter than 10 characters with a toast and leaves the dialog open. Valid
 * text goes to the optional listener and then the dialog closes. The window is adjusted so the
 * text field can take focus and the soft keyboard can resize the layout.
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

public class TicklingSuggestionDialog extends Dialog {

    /**
     * Read when submit is tapped, so its content at that moment is what gets validated and sent.
     */
    private EditText et_content;

    private TicklingSuggestionMessageListener impl;

    public interface TicklingSuggestionMessageListener {
        public void ticklingSuggestion(String content);
    }

    public TicklingSuggestionDialog(Context context) {
        this(context, R.style.dialog_public_style);
        setCustomView();
    }

    protected TicklingSuggestionDialog(Context context, int theme) {
        super(context, theme);
        setCustomView();
    }

    public void setTicklingSuggestionMessageListener(TicklingSuggestionMessageListener listener) {
        impl = listener;
    }

    public void setCustomView() {
        View contentView = getLayoutInflater().inflate(
                R.layout.dialog_ticklingsuggestion, null);
        et_content = (EditText) contentView.findViewById(R.id.et_content);
        contentView.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        contentView.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is not trimmed, so spaces count toward both the empty check and the length
                // check.
                if (TextUtils.isEmpty(et_content.getText().toString())) {
                    OwerToastShow.show("反馈内容不能为空！");
                    return;
                }
                String content = et_content.getText().toString();
                // Length counts UTF-16 chars. For example, nine characters are rejected and ten
                // are accepted.
                if (content.length() < 10) {
                    OwerToastShow.show("内容长度不能少于10位！");
                    return;
                }
                // Once the text is valid, the dialog closes whether or not a listener is set.
                if (impl != null)
                    impl.ticklingSuggestion(content);
                closeDialog();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, layoutParams);

        final Window window = this.getWindow();
        // Clearing these two flags lets the EditText receive focus and the input method, which
        // dialog windows may carry by default.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard starts hidden, and when it opens the window resizes instead of being
        // covered.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setCanceledOnTouchOutside(true);
        super.setContentView(contentView);
    }

    public void closeDialog() {
        dismiss();
    }

}
