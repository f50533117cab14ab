package com.calroza.tqgamesdk.model;

/**
 * 游戏任务（奖励阶段）
 */
public class TaskInfo {
    // 阶段（id 和 taskId 是同一个值，领取奖励时作为 stage 上传）
    public int id;
    public int taskId;
    // 按钮状态：0 未完成，1 可领取，2 已领取
    public int status;
    // 任务标题
    public String title;
    // 奖励金币
    public String rewardCoin;
    // 任务分数
    public int score;
}
