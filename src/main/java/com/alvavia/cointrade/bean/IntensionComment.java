/*
 * Serializable comment on a content item. It holds an id and joke_id, the text, vote counters and
 * like_status, the author's level, avatar and name, a reply count and a list of CommentRely
 * replies. AdComment extends it without adding fields, so both kinds share these members and this
 * serialized shape.
 */
package com.alvavia.cointrade.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IntensionComment implements Serializable {
    private int id;
    private int joke_id;
    private String content;
    private int good_num;
    private int bad_num;
    /**
     * Starts as an empty string, unlike avatar and userName, which start null.
     */
    private String like_status = "";
    private int level;
    private String avatar;
    private String userName;
    /**
     * Stored apart from replyList, so nothing keeps it equal to replyList.size(). The list can be
     * null while the count is positive.
     */
    private int reply_num;
    /**
     * Null until set. Each CommentRely in it is serialized with the comment.
     */
    private ArrayList<CommentRely> replyList;
    private int deal_type;

    public IntensionComment() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJoke_id() {
        return joke_id;
    }

    public void setJoke_id(int joke_id) {
        this.joke_id = joke_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGood_num() {
        return good_num;
    }

    public void setGood_num(int good_num) {
        this.good_num = good_num;
    }

    public int getBad_num() {
        return bad_num;
    }

    public void setBad_num(int bad_num) {
        this.bad_num = bad_num;
    }

    public String getLike_status() {
        return like_status;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getReply_num() {
        return reply_num;
    }

    public void setReply_num(int reply_num) {
        this.reply_num = reply_num;
    }

    public ArrayList<CommentRely> getReplyList() {
        return replyList;
    }

    public void setReplyList(ArrayList<CommentRely> replyList) {
        this.replyList = replyList;
    }

    public int getDeal_type() {
        return deal_type;
    }

    public void setDeal_type(int deal_type) {
        this.deal_type = deal_type;
    }
}
