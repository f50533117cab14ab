/*
 * Plain data holder for one picture question: its text, image address, correct answer and
 * displayed options.
 */
package com.calroza.tqgamesdk.model;

import java.util.List;

/**
 * 卡卡题目
 */
public class Question {
    public int id;
    // 题目文字
    public String title;
    // 图片地址
    public String imageUrl;
    // 正确答案
    public String answer;
    // 三个选项（含正确答案），按显示顺序
    public List<String> options;
}
