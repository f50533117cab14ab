/*
 * Builds a reusable hint dialog with either two buttons or one. After construction, the caller
 * sets the title, message, button texts, colours and click listeners through setters, then shows
 * it. dismissSet chooses how it can close: 0 allows no outside-touch close, 1 also swallows Back
 * through onKey, and 2 lets an outside touch close it. The left button closes the dialog until
 * setLeftBtnOnClickListener replaces that listener; the right and single buttons act only once a
 * listener is given.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alvavia.cointrade.R;

/**
 * 带取消和确定按钮的Dialog
 */
public class Public_Hint_ConfirmCancelDialog extends Dialog implements android.content.DialogInterface.OnKeyListener {
    private TextView tv_dialogtitle, tv_dialogmessage;
    private Button btn_right, btn_left, btn_singleBtn;
    /**
     * This stays 0 for the one-argument constructor, and any value other than 1 or 2 behaves like
     * 0.
     */
    private int dismissSet;

    public Public_Hint_ConfirmCancelDialog(Context context) {
        this(context, R.style.dialog_public_style);
        setCustomView(false);
    }

    /**
     * @param context
     * @param isSingleButton 只有一个button
     * @param dismissSet     CanceledOnTouchOutside: 0/不能点外侧消失，1/不能通过Back消失，2/点外侧消失
     */
    public Public_Hint_ConfirmCancelDialog(Context context, boolean isSingleButton, int dismissSet) {
        // The chained constructor has already run setCustomView with dismissSet 0. The call below
        // runs again with the real value, and its view and widgets are the ones the setters use.
        this(context, R.style.dialog_public_style);
        this.dismissSet = dismissSet;
        setCustomView(isSingleButton);
    }

    /**
     * Protected so that subclasses can pass their own theme; this always builds the two-button
     * form.
     */
    protected Public_Hint_ConfirmCancelDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCustomView(false);
    }

    /**
     * 加载视图
     *
     * @param isSingleButton
     */
    public void setCustomView(boolean isSingleButton) {
        View view = getLayoutInflater().inflate(R.layout.dialog_public_confirmandcancel, null);
        tv_dialogtitle = (TextView) view.findViewById(R.id.tv_dialogtitle);
        tv_dialogmessage = (TextView) view.findViewById(R.id.tv_dialogmessage);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        // When isSingleButton is false, the layout's own visibilities for the two button rows are
        // left as they are.
        btn_singleBtn = (Button) view.findViewById(R.id.btn_singleBtn);
        if (isSingleButton) {
            view.findViewById(R.id.layout_layout_twoBtn).setVisibility(View.GONE);
            view.findViewById(R.id.layout_layout_oneBtn).setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, layoutParams);

        Window dialogWindow = getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The default blocks outside-touch closing; case 2 below turns it back on.
        setCanceledOnTouchOutside(false);

        switch (dismissSet) {
            case 1:
                this.setOnKeyListener(this);
                break;
            case 2:
                setCanceledOnTouchOutside(true);
                break;
        }

        super.setContentView(view);
    }

    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            // INVISIBLE rather than GONE keeps the title's space, so the layout does not shift; a
            // null or empty title hides it.
            tv_dialogtitle.setVisibility(View.INVISIBLE);
        } else {
            tv_dialogtitle.setVisibility(View.VISIBLE);
            tv_dialogtitle.setText(title);
        }
    }

    /**
     * 设置Dialog的内容
     *
     * @param message
     */
    public void setContentMessage(String message) {
        // Messages longer than 40 characters drop to text size 14: 41 characters shrink, while
        // exactly 40 keep the layout's size.
        if (null != message && message.length() > 40) {
            tv_dialogmessage.setTextSize(14);
        }
        // The two-character sequence backslash-n and real newlines both become <br/>, because
        // Html.fromHtml would otherwise fold them into spaces. For example, "a\\nb" renders on two
        // lines.
        String temp = message.replace("\\n", "<br/>").replace("\n", "<br/>");
        tv_dialogmessage.setText(Html.fromHtml(temp));
    }

    public void setContentMessageAndLeftAlign(String message) {
        if (null != message && message.length() > 40) {
            tv_dialogmessage.setTextSize(14);
        }
        // Same as setContentMessage, except that the text is left-aligned and vertically centred.
        tv_dialogmessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        String temp = message.replace("\\n", "<br/>").replace("\n", "<br/>");
        tv_dialogmessage.setText(Html.fromHtml(temp));

    }

    /**
     * 设置弹出框提示的文字颜色
     */
    public void setContentTextColor(int res) {
        // res is a colour resource id, resolved through the context's resources.
        tv_dialogmessage.setTextColor(getContext().getResources().getColor(res));
    }

    /**
     * 设置左按钮文字颜色
     */
    public void setLeftBtnTextColor(int res) {
        btn_left.setTextColor(getContext().getResources().getColor(res));
    }

    /**
     * 设置左按钮的文字
     *
     * @param message
     */
    public void setLeftBtnText(String message) {
        btn_left.setText(message);
    }

    /**
     * 设置右按钮的文字颜色
     */
    public void setRightBtnTextColor(int res) {
        btn_right.setTextColor(getContext().getResources().getColor(res));
    }

    /**
     * 设置右按钮文字
     *
     * @param message
     */
    public void setRightBtnText(String message) {
        btn_right.setText(message);
    }

    /**
     * 设置单个按钮的文字颜色
     *
     * @param res
     */
    public void setSingleBtnTextColor(int res) {
        btn_singleBtn.setTextColor(getContext().getResources().getColor(res));
    }

    /**
     * 设置单个按钮的文字
     *
     * @param message
     */
    public void setSingleBtnText(String message) {
        btn_singleBtn.setText(message);
    }

    /**
     * 设置右按钮的点击事件
     *
     * @param listener
     */
    public void setRightBtnOnClickListener(android.view.View.OnClickListener listener) {
        // The right button has no default listener, so it does nothing until this is called.
        btn_right.setOnClickListener(listener);

    }

    /**
     * 设置左按钮的点击事件
     *
     * @param listener
     */
    public void setLeftBtnOnClickListener(android.view.View.OnClickListener listener) {
        // This replaces the default listener that closed the dialog, so a new listener must
        // dismiss the dialog itself if needed.
        btn_left.setOnClickListener(listener);
    }

    /**
     * 设置单个按钮的点击事件
     *
     * @param listener
     */
    public void setSingleBtnOnClickListener(android.view.View.OnClickListener listener) {
        btn_singleBtn.setOnClickListener(listener);
    }

    private void closeDialog() {
        this.dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // This is registered only when dismissSet is 1. Back events with repeat count 0 are
        // consumed while the dialog shows, including the key-up that would cancel it, so Back
        // cannot close it; other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && isShowing()) {
            return true;
        }
        return false;
    }
}
