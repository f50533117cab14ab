/*
 * Mutable holder of two String values (total_value, invite_friends_reward), two int invite counts
 * and a String rule, filled through the no-arg constructor and the setters. The String values are
 * kept as text, so any arithmetic on them is left to the caller.
 */
package com.alvavia.cointrade.bean;

public class RequestAwardItem {
    private String total_value;
    private String invite_friends_reward;
    /**
     * The minimum and maximum counts are stored independently and nothing orders them, so a caller
     * that reads them as a range must handle a minimum above the maximum itself.
     */
    private int min_invite_num;
    private int max_invite_num;
    private String rule;

    public RequestAwardItem() {
    }

    public String getTotal_value() {
        return total_value;
    }

    public void setTotal_value(String total_value) {
        this.total_value = total_value;
    }

    public String getInvite_friends_reward() {
        return invite_friends_reward;
    }

    public void setInvite_friends_reward(String invite_friends_reward) {
        this.invite_friends_reward = invite_friends_reward;
    }

    public int getMin_invite_num() {
        return min_invite_num;
    }

    public void setMin_invite_num(int min_invite_num) {
        this.min_invite_num = min_invite_num;
    }

    public int getMax_invite_num() {
        return max_invite_num;
    }

    public void setMax_invite_num(int max_invite_num) {
        this.max_invite_num = max_invite_num;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
