/*
 * Shows a full-screen invitation reward tier built from one RequestAwardItem. The boolean picks a
 * red or black background set for the top and bottom panels, and the item's total value,
 * per-friend reward, invite range and rule fill four text views. The close icon dismisses the
 * dialog.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.RequestAwardItem;

/**
 * 邀请好友奖励的提示Dialog
 */

public class MePage_RequestAwardHintDialog extends Dialog {
    private Context context;

    /**
     * The item must be non-null, because setCustomView reads its fields right away.
     */
    public MePage_RequestAwardHintDialog(Context context, RequestAwardItem requestAwardItem, boolean b) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        setCustomView(requestAwardItem, b);
    }

    /**
     * The texts are built by concatenation: a reward of 2 shows as 2元/位, and a minimum of 1 with a
     * maximum of 5 shows as 邀请第1~5位.
     */
    private void setCustomView(RequestAwardItem requestAwardItem, boolean b) {
        View view = getLayoutInflater().inflate(R.layout.dialog_mepage_requestawardhint, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, layoutParams);
        // true selects the red pair and false the black pair. Top and bottom are always set
        // together, so they match.
        if (b) {
            view.findViewById(R.id.layout_top).setBackgroundResource(R.drawable.bg_requestrriend_region_red_top);
            view.findViewById(R.id.layout_bottom).setBackgroundResource(R.drawable.bg_requestrriend_region_red_bottom);
        } else {
            view.findViewById(R.id.layout_top).setBackgroundResource(R.drawable.bg_requestrriend_region_black_top);
            view.findViewById(R.id.layout_bottom).setBackgroundResource(R.drawable.bg_requestrriend_region_black_bottom);
        }
        ((TextView) view.findViewById(R.id.tv_text01)).setText(requestAwardItem.getTotal_value());
        ((TextView) view.findViewById(R.id.tv_text02)).setText(requestAwardItem.getInvite_friends_reward() + "元/位");
        ((TextView) view.findViewById(R.id.tv_text03)).setText("邀请第" + requestAwardItem.getMin_invite_num() + "~" + requestAwardItem.getMax_invite_num() + "位");
        ((TextView) view.findViewById(R.id.tv_contentStr)).setText(requestAwardItem.getRule());
        // This icon is the only view in the layout that this class gives a dismiss action.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialg();
            }
        });
    }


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
