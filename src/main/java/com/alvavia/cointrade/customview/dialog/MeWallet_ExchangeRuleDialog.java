/*
 * Shows a full-screen wallet dialog whose content comes entirely from its layout. The only
 * code-driven behaviour is that the close icon dismisses it.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alvavia.cointrade.R;

/**
 * 我的页面--钱包--公式和规则
 */

public class MeWallet_ExchangeRuleDialog extends Dialog {
    private Context context;

    public MeWallet_ExchangeRuleDialog(Context context) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        setCustomView();
    }

    /**
     * 加载弹框视图
     */
    private void setCustomView() {
        // Nothing in the inflated view is filled from code; the formula and rule text come from
        // the layout resource.
        View view = getLayoutInflater().inflate(R.layout.dialog_mewallet_exchangerule, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, layoutParams);
        // Tapping the close icon dismisses the dialog through closeDialg.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialg();
            }
        });
    }

    /**
     * 设置Dialog窗口的标志与输入法模式
     */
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
