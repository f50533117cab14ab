/*
 * Plain data holder for one task entry: an id and action type, texts, reward fields, a button
 * label and status fields. The public no-argument constructor and matching getter/setter pairs let
 * bean-style mappers build it by reflection.
 */
package com.alvavia.cointrade.bean;

public class ActionTaskList {
    private int id;
    private int actionType;
    private String content;
    private String title;
    /**
     * The reward amount is kept as text, so any arithmetic on it needs parsing by the caller.
     */
    private String reward_value;
    /**
     * The int reward_type stands beside the String reward_value and task_reward. The class does
     * not link the three.
     */
    private int reward_type;
    private String task_reward;
    private String btn_content;
    /**
     * An int code with no constants here. It reads 0 on a fresh object until the setter runs.
     */
    private int deal_status;
    /**
     * process is a String, not a number, so any progress display has to interpret it.
     */
    private String process;

    public ActionTaskList() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReward_value() {
        return reward_value;
    }

    public void setReward_value(String reward_value) {
        this.reward_value = reward_value;
    }

    public int getReward_type() {
        return reward_type;
    }

    public void setReward_type(int reward_type) {
        this.reward_type = reward_type;
    }

    public String getTask_reward() {
        return task_reward;
    }

    public void setTask_reward(String task_reward) {
        this.task_reward = task_reward;
    }

    public String getBtn_content() {
        return btn_content;
    }

    public void setBtn_content(String btn_content) {
        this.btn_content = btn_content;
    }

    public int getDeal_status() {
        return deal_status;
    }

    public void setDeal_status(int deal_status) {
        this.deal_status = deal_status;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }
}
