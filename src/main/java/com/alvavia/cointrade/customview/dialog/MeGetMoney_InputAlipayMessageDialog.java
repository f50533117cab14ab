/*
 * Collects an account and a name for a cash-out. Both fields must be non-empty; then the dialog
 * closes and passes them, with the amount fixed at construction, to the registered
 * OnAlipayMessageListener. The listener is optional: without one, a valid submit just closes the
 * dialog.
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

/**
 * 设置提现支付宝信息的Dialog
 */

public class MeGetMoney_InputAlipayMessageDialog extends Dialog implements View.OnClickListener {
    private EditText et_account;
    private EditText et_name;

    /**
     * Set once in the constructor and returned unchanged in the callback.
     */
    private int tixianMoney;

    /**
     * Set through setOnAlipayMessageListener; it may stay null.
     */
    private OnAlipayMessageListener impl;

    public void setOnAlipayMessageListener(OnAlipayMessageListener impl) {
        this.impl = impl;
    }

    public MeGetMoney_InputAlipayMessageDialog(Context context, int toChangeMoney) {
        super(context, R.style.dialog_public_style);
        this.tixianMoney = toChangeMoney;
        setCustomView();
    }

    public void setCustomView() {
        View view = getLayoutInflater().inflate(R.layout.dialog_megetmoney_inputalipaymessage, null);
        et_account = (EditText) view.findViewById(R.id.et_account);
        et_name = (EditText) view.findViewById(R.id.et_name);
        view.findViewById(R.id.btn_getmoney).setOnClickListener(this);

        // The dialog fills the width and wraps its content in height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, layoutParams);
        Window mWindow = getWindow();
        // Clearing both flags lets the EditTexts take focus and use the soft keyboard. The window
        // resizes for the keyboard, which starts hidden.
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setCanceledOnTouchOutside(true);
        super.setContentView(view);
    }


    public void closeDialog() {
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getmoney:
                // Account is checked first, then name. The first empty field shows a toast and
                // returns, leaving the dialog open. isEmpty only tests for zero length, so a
                // single space passes.
                if (TextUtils.isEmpty(et_account.getText())) {
                    OwerToastShow.show("账号不能为空!");
                    return;
                }
                String account = et_account.getText().toString();

                if (TextUtils.isEmpty(et_name.getText())) {
                    OwerToastShow.show("姓名不能为空!");
                    return;
                }
                String name = et_name.getText().toString();
                // The dialog closes before the listener runs, so the listener sees it already
                // dismissed.
                closeDialog();
                if (impl != null)
                    impl.alipayMessage(account, name, tixianMoney);
                break;
        }
    }

    /**
     * Receives the entered account and name, plus the amount passed to the dialog's constructor.
     */
    public interface OnAlipayMessageListener {
        /**
         * 支付宝Alipay的帐号与姓名
         *
         * @param account
         * @param name
         * @param money
         */
        void alipayMessage(String account, String name, int money);
    }
}
