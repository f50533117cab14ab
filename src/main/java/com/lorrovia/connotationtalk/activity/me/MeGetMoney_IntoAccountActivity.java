/*
 * Shows the result of a withdrawal request, using the pay-type label and the integer amount from
 * the launching intent's extras. onDestroy asks AppApplication.finishActivitiesContaining to act
 * on MeGetMoneyActivity's class name when this screen goes away.
 */
package com.lorrovia.connotationtalk.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.activity.BaseActivity;
import com.lorrovia.connotationtalk.application.AppApplication;
import com.lorrovia.connotationtalk.util.MoneyFormatUtil;

/**
 * 提现到账页面.
 */
public class MeGetMoney_IntoAccountActivity extends BaseActivity implements View.OnClickListener {
    private int withdrawMoney;
    private String payType;

    @Override
    public void initContent(Bundle bundle) {
        setContentView(R.layout.activity_megetmoney_intoaccount);
        Intent intent = getIntent();
        payType = intent.getStringExtra("payType");
        // The default of 0 applies when the extra is missing, so the screen then shows a formatted
        // 0 followed by "元".
        withdrawMoney = intent.getIntExtra("tixianMoney", 0);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_type)).setText(payType);
        ((TextView) findViewById(R.id.tv_money)).setText(MoneyFormatUtil.format(withdrawMoney + "") + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes MeGetMoneyActivity's fully qualified class name, not this class's own name.
        AppApplication.finishActivitiesContaining(MeGetMoneyActivity.class.getName());
    }
}
