/*
 * Shows a centered wait dialog built from a layout with one message line, which starts as the
 * default loading text. Every constructor inflates that view and decides whether touching outside
 * cancels it. Callers can then swap the message through setDiaLogMessage.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavia.cointrade.R;

public class ActionWaitDialog extends Dialog {
    private Context context = null;
    private TextView tvMsg;


    public ActionWaitDialog(Context context) {
        this(context, R.style.customProgressDialog);
        this.context = context;
        setCustomView(true);
    }


    protected ActionWaitDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setCustomView(true);
    }


    public ActionWaitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.customProgressDialog);
        this.setOnCancelListener(cancelListener);
        this.context = context;
        setCustomView(cancelable);
    }

    /**
     * Goes through the themed constructor, which sets outside-touch cancel to true, then
     * setCustomView(cancelable) builds the view again so the caller's flag is the one that stays.
     */
    public ActionWaitDialog(Context context, boolean cancelable) {
        this(context, R.style.customProgressDialog);
        this.context = context;
        setCustomView(cancelable);
    }

    private void setCustomView(boolean cancelable) {
        View mView = getLayoutInflater().inflate(R.layout.dialog_actionwait_progress, null);
        setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        tvMsg = (TextView) this.findViewById(R.id.id_tv_loadingmsg);
        tvMsg.setText("正在加载中");
        // The cancelable flag only controls taps outside the window; the back key keeps Dialog's
        // default handling.
        setCanceledOnTouchOutside(cancelable);
        super.setContentView(mView);
    }

    public void setDiaLogMessage(String message) {
        // Null or empty messages are ignored, keeping whatever text was shown before.
        if (message != null && message.length() > 0) {
            tvMsg.setText(message);
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }


}
