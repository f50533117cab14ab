/*
 * Shows the confirmation after a withdrawal request: the method label and the amount arrive as the
 * "payType" and "tixianMoney" extras. The amount is formatted to two decimal places. The back
 * button only closes the screen.
 */
package com.alvavia.cointrade.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.util.DateAndTimeUtil;

public class MeGetMoney_IntoAccountActivity extends BasicActivity implements View.OnClickListener{
	
	private int tixianMoney;
	private String payType;
	
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_megetmoney_intoaccount);
		
		Intent intent = getIntent();
		payType = intent.getStringExtra("payType");
		// Defaults to 0 when the extra is absent.
		tixianMoney = intent.getIntExtra("tixianMoney", 0);
		
		init();
	}

    /** 
     * <h3>Description</h3><h4>Function</h4>
     * 初始化控件
     * */
	private void init() {
		
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_type)).setText(payType);
		
		((TextView)findViewById(R.id.tv_money)).setText(DateAndTimeUtil.getTwoDecimalPlacesStr(tixianMoney+"")+"元");
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btn_topTitleBack:
			finish();
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
}
