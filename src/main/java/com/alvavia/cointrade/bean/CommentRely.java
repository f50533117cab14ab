/*
 * Serializable data for one reply under a comment: the text, the author's name and avatar, the
 * joke_id of the item it belongs to, and the at_comment_id it points at. IntensionComment holds a
 * list of these, so this class must stay Serializable for a comment to serialize.
 */
package com.alvavia.cointrade.bean;

import java.io.Serializable;

public class CommentRely implements Serializable {
    private String content;
    private String username;
    private String avatar;
    private int joke_id;
    /**
     * A String, while IntensionComment.id is an int, so matching the two needs a conversion.
     */
    private String at_comment_id;

    public CommentRely() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getJoke_id() {
        return joke_id;
    }

    public void setJoke_id(int joke_id) {
        this.joke_id = joke_id;
    }

    public String getAt_comment_id() {
        return at_comment_id;
    }

    public void setAt_comment_id(String at_comment_id) {
        this.at_comment_id = at_comment_id;
    }
}
