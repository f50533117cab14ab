/*
 * Shows a short-lived hint dialog with a message, an optional text colour and an optional image,
 * and closes itself after a delay. The constructor builds the view and starts the countdown at
 * once: a delayed Runnable sends message 22 to the handler, and the handler's handleMessage calls
 * dismiss. Both onDismiss and onDetachedFromWindow clear every pending callback and message on the
 * handler, so a timer still waiting cannot act after the dialog has gone.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavia.cointrade.R;

/**
 * 只有提示的dialog
 */


public class Public_OnlyHintDialog extends Dialog implements DialogInterface.OnDismissListener {
    private Context context;
    /**
     * Must be created on a thread that has a Looper, because the no-argument Handler binds to the
     * current thread's looper. Message 22 leads to dismissal, and every message is then passed on
     * to super.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 22){
                closeDialg();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * time is in milliseconds; setCustomView turns a value of 0 into 2000.
     */
    public Public_OnlyHintDialog(Context context, String hintStr, int imgRes, int time) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        setOnDismissListener(this);
        setCustomView(hintStr, 0, imgRes,time);
    }

    public Public_OnlyHintDialog(Context context, String hintStr) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        setOnDismissListener(this);
        setCustomView(hintStr, 0, 0,0);
    }

    public Public_OnlyHintDialog(Context context, String hintStr, int hintStrColor) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        setOnDismissListener(this);
        setCustomView(hintStr, hintStrColor, 0,0);
    }

    /**
     * A hintStrColor of 0 or an imgRes of 0 or less keeps what the layout defines. So the two
     * shorter constructors show only the text and close after 2000 ms.
     */
    private void setCustomView(String hintStr, int hintStrColor, int imgRes,int time) {
        View mainView = getLayoutInflater().inflate(R.layout.dialog_onlyhintdialog,null);
        setContentView(mainView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tv_hintMessage = (TextView) mainView.findViewById(R.id.tv_hintMessage);
        ImageView iv_hint = (ImageView)mainView.findViewById(R.id.iv_hint);
        if(hintStr!=null){
            tv_hintMessage.setText(hintStr);
        }

        if(hintStrColor!=0){
            tv_hintMessage.setTextColor(hintStrColor);
        }

        if(imgRes>0){
            iv_hint.setImageResource(imgRes);
        }
        windowDeploy();
        // The countdown starts here in the constructor, not at show(). With time 0 the dialog
        // dismisses 2000 ms after it is constructed, however long after that show() is called.
        if(time==0){
            time = 2000;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(handler!=null){
                    handler.sendEmptyMessage(22);
                }
            }
        },time);

    }

    //设置窗口显示
    private void windowDeploy() {
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCanceledOnTouchOutside(true);
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void closeDialg() {
        dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }
}
