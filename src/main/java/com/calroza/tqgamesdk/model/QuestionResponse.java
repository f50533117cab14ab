/*
 * Plain data holder for a batch of questions plus a string field; its fields are public and set
 * directly.
 */
package com.calroza.tqgamesdk.model;

import java.util.List;

/**
 * 一批卡卡题目，subjectData 是下一批题目的游标
 */
public class QuestionResponse {
    public String subjectData;
    public List<Question> questions;
}
