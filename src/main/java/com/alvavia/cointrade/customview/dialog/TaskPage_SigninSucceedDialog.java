/*
 * Shows a dialog announcing a sign-in reward, displaying the given amount with a fixed coin
 * suffix. The close icon only dismisses it. The action button dismisses it and then opens the task
 * page through BasicUtil, passing taskId converted to a string.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.util.BasicUtil;

public class TaskPage_SigninSucceedDialog extends Dialog {

    private Context context;
    /**
     * Kept only so the action button can pass it on as the string form, for example 42 becomes
     * "42".
     */
    private int taskId;

    public TaskPage_SigninSucceedDialog(Context context, String rewardIntegral, int taskId) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        this.taskId = taskId;
        setCustomView(rewardIntegral);
    }

    private void setCustomView(String rewardIntegral) {
        View view = getLayoutInflater().inflate(R.layout.dialog_taskpage_signinsucceed, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, layoutParams);

        ((TextView) view.findViewById(R.id.tv_moneyNum)).setText(rewardIntegral + "金币");

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialg();
            }
        });

        view.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialg();
                // Runs after dismiss, so the dialog is already gone when the next page opens. The
                // stored context is used for the navigation.
                BasicUtil.startShowADJLAudioTaskPage(context, taskId + "");
            }
        });
    }

    private void closeDialg() {
        dismiss();
    }

}
