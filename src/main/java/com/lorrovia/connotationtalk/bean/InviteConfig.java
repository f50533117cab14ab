package com.lorrovia.connotationtalk.bean;

import com.alvavia.cointrade.bean.RequestAwardItem;

/**
 * 邀请好友的奖励档位配置项，档位id和每日奖励之外的字段沿用RequestAwardItem
 */
public class InviteConfig extends RequestAwardItem {
    private int id;
    private String daysRewards;

    public InviteConfig() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInviteFriendsReward(String inviteFriendsReward) {
        setInvite_friends_reward(inviteFriendsReward);
    }

    public void setTotalValue(String totalValue) {
        setTotal_value(totalValue);
    }

    //服务器返回的人数是字符串
    public void setMaxInviteNum(String maxInviteNum) {
        setMax_invite_num(Integer.parseInt(maxInviteNum));
    }

    public void setMinInviteNum(String minInviteNum) {
        setMin_invite_num(Integer.parseInt(minInviteNum));
    }

    public String getDaysRewards() {
        return daysRewards;
    }

    //每日奖励说明，也作为奖励详情对话框的说明文字
    public void setDaysRewards(String daysRewards) {
        this.daysRewards = daysRewards;
        setRule(daysRewards);
    }
}
