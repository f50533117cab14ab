/*
 * Shows a cash-exchange success message that closes itself after two seconds. Construction posts a
 * delayed runnable that sends message 22, and the handler dismisses on that message. Any pending
 * work is removed when the dialog is dismissed or detached, so an earlier close by outside touch
 * leaves no later dismiss behind.
 */
package com.alvavia.cointrade.customview.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvavia.cointrade.R;

/**
 * 我的页面--兑换现金成功的提示弹框
 */

public class MePage_ChangeMoneyNumHintDialog extends Dialog implements DialogInterface.OnDismissListener {
    private Context context;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages other than 22 do not close the dialog.
            if (msg.what == 22) {
                closeDialg();
            }
            super.handleMessage(msg);
        }
    };

    public MePage_ChangeMoneyNumHintDialog(Context context, String text) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        setOnDismissListener(this);
        setCustomView(text);
    }

    /**
     * 加载弹框视图
     */
    private void setCustomView(String text) {
        View view = getLayoutInflater().inflate(R.layout.dialog_mepage_changemoneynumhint, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, layoutParams);
        TextView tv_getMoneyNum = (TextView) view.findViewById(R.id.tv_getMoneyNum);
        // The text is inserted as given, e.g. "12.5" gives 您已成功兑换12.5元现金; a null text shows
        // "null".
        tv_getMoneyNum.setText("您已成功兑换" + text + "元现金");
        windowDeploy();
        // The delay is 2000 ms. The runnable and the message it sends share this handler, so one
        // removeCallbacksAndMessages(null) cancels either stage.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handler != null)
                    handler.sendEmptyMessage(22);
            }
        }, 2000);
    }


    /**
     * 设置Dialog窗口的标志与输入法模式
     */
    private void windowDeploy() {
        Window dialogWindow = getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // An outside touch can dismiss the hint before the timer does.
        setCanceledOnTouchOutside(true);

        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void closeDialg() {
        this.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs for every kind of dismissal, because the constructor set this dialog as its
        // own listener.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
