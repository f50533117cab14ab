/*
 * Inflates the reward layout and puts the given text into its description view, ready to hand to a
 * dialog.
 */
package com.calroza.tqgamesdk.view.dialog.content;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calroza.tqgamesdk.R;

/**
 * 获得奖励的弹窗内容
 */
public class RewardDialog {
    public View contentView;

    public RewardDialog(Context context, String rewardText) {
        contentView = View.inflate(context, R.layout.tq_layout_dialog_reward, null);
        TextView rewardTextView = (TextView) contentView.findViewById(R.id.tq_tv_reward_desc);
        rewardTextView.setText(rewardText);
    }
}
