/*
 * Data holder for one banner: image path, web URL, an int jump_type and a joke_id. The class holds
 * both a web URL and a joke_id, but nothing in it says which one a given jump_type uses.
 */
package com.alvavia.cointrade.bean;

public class Banner {
    private String picture_path;
    private String webUrl;
    private int jump_type;
    /**
     * 0 on a fresh object until set.
     */
    private int joke_id;

    public Banner() {
    }

    public String getPicture_path() {
        return picture_path;
    }

    public void setPicture_path(String picture_path) {
        this.picture_path = picture_path;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public int getJoke_id() {
        return joke_id;
    }

    public void setJoke_id(int joke_id) {
        this.joke_id = joke_id;
    }
}
