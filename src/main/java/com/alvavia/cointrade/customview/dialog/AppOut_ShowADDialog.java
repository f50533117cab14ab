/*
 * Exit-time dialog offering two choices: quit the app outright, or dismiss and open the rewarded
 * video task page for the task id it was built with. It casts its context to MainActivity, so it
 * must be created from that activity.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.util.BasicUtil;

/*app退出时，弹出页面展示广告信息*/
public class AppOut_ShowADDialog extends Dialog {
    private int taskId;
    private Context context;

    public AppOut_ShowADDialog(Context context, int taskId) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        this.taskId = taskId;
        setCustomView();
    }

    private void setCustomView() {
        LayoutInflater inflater = this.getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_appout_showad, null);
        setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView.findViewById(R.id.btn_appout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, finishes the host activity, then System.exit ends the whole
                // process rather than just the screen.
                closeDialg();
                ((MainActivity) context).finish();
                System.exit(0);
            }
        });
        mView.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialg();
                // The task id is passed as its decimal text, e.g. 12 as "12", after the dialog is
                // dismissed.
                BasicUtil.startShowADJLAudioTaskPage(context, taskId + "");
            }
        });
    }

    private void closeDialg() {
        this.dismiss();
    }
}
