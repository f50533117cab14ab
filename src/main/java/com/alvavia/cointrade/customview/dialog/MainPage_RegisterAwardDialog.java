/*
 * Shows a full-screen registration reward dialog in two stages: a first panel with the formatted
 * amount, then a second panel. The visibility of layout_award02 marks the stage, and both
 * onBackPressed and onDismiss read it. Tapping the first panel, pressing Back in stage one, or any
 * dismiss while the second panel is hidden switches to the second panel and turns on outside-touch
 * cancelling. The login button starts LoginActivity with a requestCode extra of 20 and then
 * dismisses.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.util.DateAndTimeUtil;

/**
 * 注册奖励的弹框
 */

public class MainPage_RegisterAwardDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private Context context;
    /**
     * layout_award01 is the first-stage panel and layout_award02 the second; layout_award02 being
     * GONE means stage one is showing.
     */
    private View layout_award01, layout_award02;

    public MainPage_RegisterAwardDialog(Context context, double money) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        setOnDismissListener(this);
        setCustomView(money);
    }

    /**
     * 加载弹框视图
     */
    private void setCustomView(double money) {
        View view = getLayoutInflater().inflate(R.layout.dialog_mainpage_registeraward, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, layoutParams);
        TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
        // The helper gets the amount as a string, e.g. 5.0 is passed as "5.0".
        tv_money.setText(DateAndTimeUtil.getTwoDecimalPlacesStr(money + ""));

        layout_award01 = view.findViewById(R.id.layout_award01);
        layout_award01.setOnClickListener(this);
        // layout_award02 gets no click listener; only its visibility is used, as the stage marker.
        layout_award02 = view.findViewById(R.id.layout_award02);
        view.findViewById(R.id.btn_goLogin).setOnClickListener(this);
        setOnDismissListener(this);
        windowDeploy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goLogin:
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                intent.putExtra("requestCode", 20);
                context.startActivity(intent);
                // Dismissing here also fires onDismiss, which flips the panels if stage one was
                // still showing.
                closeDialg();
                break;
            case R.id.layout_award01:
                v.setVisibility(View.GONE);
                layout_award02.setVisibility(View.VISIBLE);
                // Outside-touch cancelling becomes possible only in stage two; windowDeploy turned
                // it off for stage one.
                setCanceledOnTouchOutside(true);
                break;
        }
    }

    /**
     * 设置Dialog窗口的标志与输入法模式
     */
    private void windowDeploy() {
        Window dialogWindow = getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCanceledOnTouchOutside(false);

        // This clears the FLAG_ALT_FOCUSABLE_IM set just above, so the window ends with neither
        // flag set.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void closeDialg() {
        this.dismiss();
    }

    @Override
    public void onBackPressed() {
        // In stage one, Back does not close the dialog; it runs the stage switch in onDismiss
        // instead. In stage two, Back cancels as usual.
        if (layout_award02.getVisibility() == View.GONE) {
            onDismiss(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The guard makes the switch happen once; later calls find layout_award02 visible and do
        // nothing.
        if (layout_award02.getVisibility() == View.GONE) {
            layout_award01.setVisibility(View.GONE);
            layout_award02.setVisibility(View.VISIBLE);
            setCanceledOnTouchOutside(true);
        }
    }
}
