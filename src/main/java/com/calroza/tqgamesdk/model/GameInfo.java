/*
 * Plain data holder for one game with no behaviour. Fields above the marker describe ids, names,
 * text, the game URL, cover images, videos, tasks, gradient colours and how the game is launched.
 * Fields below it hold local display state, such as whether the scratch cover shows, sort weight,
 * the launch count at last play and the current cover index. Several fields are paired or grouped
 * under different names, so code that sets one member of a pair sets only that field.
 */
package com.calroza.tqgamesdk.model;

import java.util.List;

/**
 * 游戏信息
 */
public class GameInfo {
    // 游戏ID（媒体游戏ID，两个名字是同一个值）
    public int id;
    public int mediaGameId;
    // 游戏平台ID
    public int gameId;
    // 游戏名字（三个名字是同一个值）
    public String title;
    public String gameName;
    public String name;
    public String description;
    public String showCoinMsg;
    // 开始游戏按钮的文字
    public String buttonText;
    // 游戏URL
    public String url;
    // 刮卡封面图片，偶数行与奇数行各一组
    public List<String> evenCoverImages;
    public List<String> oddCoverImages;
    public String gameSmallVideo;
    public String gameBigVideo;
    // 任务列表（两个名字是同一个列表）
    public List<TaskInfo> tasks;
    public List<TaskInfo> taskList;
    // 背景渐变色
    public String colorStart;
    public String colorCenter;
    public String colorEnd;
    // 接口类型
    public int apiType;
    // 游戏类型
    public int gameType;
    // 小程序版本：0 体验版，其他为正式版
    public int miniProgramType;
    // 游戏形态：1表示H5，其他为小程序
    public int gameForm;
    // 微信AppId
    public String appId;
    // 小程序原始id
    public String userName;

    // ==========以下为本地状态，不来自接口==========
    // 是否显示刮卡封面
    public boolean showScratch;
    // 排序权重
    public int sortWeight;
    // 最后一次开始游戏时的启动次数
    public int lastPlayStartCount;
    // 当前封面图片的序号
    public int imageIndex;
}
