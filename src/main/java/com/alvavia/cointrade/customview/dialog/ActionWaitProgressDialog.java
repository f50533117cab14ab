/*
 * Shows a modal progress dialog with a title, a percent label, a progress bar and one cancel
 * button whose action the caller supplies. Each constructor inflates the layout and caches its
 * child views, so the setters can be called any time after construction. setProgress updates the
 * bar and the label together.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavia.cointrade.R;

public class ActionWaitProgressDialog extends Dialog {
    private ProgressBar pb_actionWait;
    private Button btn_cancelAction;
    private TextView iv_actionWaitTitle;
    private TextView tv_progress;
    public ActionWaitProgressDialog(Context context) {
        this(context, R.style.dialog_public_style);
        setCustomView();
    }

    /**
     * Uses the default Dialog theme rather than dialog_public_style, which the other public
     * constructor uses.
     */
    public ActionWaitProgressDialog(Context context, boolean cancelable) {
        super(context);
        setCustomView();
    }

    protected ActionWaitProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCustomView();
    }

    public void setTitleAndCancelBtnText(String title, String cancelBtnStr, boolean cancelInable) {
        iv_actionWaitTitle.setText(title);
        btn_cancelAction.setText(cancelBtnStr);
        // Disables the button only when cancelInable is false; a true value does not re-enable a
        // button disabled by an earlier call.
        if (!cancelInable) {
            btn_cancelAction.setEnabled(false);
        }
    }

    private void setCustomView() {
        LayoutInflater inflater = this.getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_actionwaitprogress, null);
        pb_actionWait = (ProgressBar) mView.findViewById(R.id.pb_actionWait);
        btn_cancelAction = (Button) mView.findViewById(R.id.btn_cancelAction);
        iv_actionWaitTitle = (TextView) mView.findViewById(R.id.iv_actionWaitTitle);
        tv_progress = (TextView) mView.findViewById(R.id.tv_progress);
        setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCanceledOnTouchOutside(false);
        super.setContentView(mView, mView.getLayoutParams());
    }

    public void setProgress(int progress) {
        // Negative values are ignored and no upper bound is checked here, so the bar clamps to its
        // own max while the label shows the raw number, e.g. 150 shows as 150%.
        if (progress >= 0) {
            pb_actionWait.setProgress(progress);
            tv_progress.setText(progress + "%");
        }
    }

    public void setCancelUpdate(View.OnClickListener listener) {
        btn_cancelAction.setOnClickListener(listener);
    }

}
