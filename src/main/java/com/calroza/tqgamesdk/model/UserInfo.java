/*
 * Plain data holder for a user's coin totals, play count, task progress and game list; it has no
 * logic.
 */
package com.calroza.tqgamesdk.model;

import java.util.List;

/**
 * 用户的金币信息和游戏列表
 */
public class UserInfo {
    public int totalPage;
    public int gameTimes;
    public float todayCoin;
    public float totalCoin;
    // 任务完成比例（0-100）
    public float taskFinishRatio;
    public List<GameInfo> games;
}
