/*
 * New-user reward popup shown after login, with the amount prefixed by ￥. Both of its buttons
 * dismiss it and finish the host LoginActivity. One opens the invite-friends page; the other
 * routes to MainActivity, either by starting it or by returning a result, depending on
 * requestCode.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.me.RequestFriendActivity;

/*登录后，弹出页面展示新人奖励*/
public class LoginPage_NewPeopleRewardDialog extends Dialog implements View.OnClickListener {
    /**
     * The value -200 makes the me-page button start MainActivity directly; any other value is
     * passed back as the login result code.
     */
    private int requestCode;
    private Context context;
    private Intent intent;

    public LoginPage_NewPeopleRewardDialog(Context context, String moneyNum, int requestCode) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        this.requestCode = requestCode;
        setCustomView(moneyNum);
    }

    private void setCustomView(String moneyNum) {
        LayoutInflater inflater = this.getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_loginpage_newpeoplereward, null);
        setCanceledOnTouchOutside(false);
        setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ((TextView) mView.findViewById(R.id.tv_moneyNum)).setText("￥ " + moneyNum);
        mView.findViewById(R.id.btn_getMoreMoney).setOnClickListener(this);
        mView.findViewById(R.id.btn_goMePage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getMoreMoney://去邀请好友
                closeDialg();
                intent = new Intent();
                intent.setClass(context, RequestFriendActivity.class);
                // The invite page is started before the login activity finishes, so the new screen
                // takes its place.
                context.startActivity(intent);
                ((LoginActivity) context).finish();
                break;
            case R.id.btn_goMePage: //去个人中心
                closeDialg();
                intent = new Intent();
                intent.setClass(context, MainActivity.class);
                // The static field is written before either branch, so it holds 1005 whichever way
                // MainActivity is reached.
                MainActivity.HOPE_SHOW_INDEX = 1005;
                if (requestCode == -200) {
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance in the
                    // task and removes the activities above it, instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(context, MainActivity.class);
                    context.startActivity(intent);
                } else {
                    ((LoginActivity) context).setResult(requestCode, intent);
                }
                ((LoginActivity) context).finish();
                break;
        }
    }

    private void closeDialg() {
        this.dismiss();
    }
}
