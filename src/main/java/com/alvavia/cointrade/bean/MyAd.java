/*
 * Mutable holder of an int type, a String pic, an int jump_type and a String jump_url. The setters
 * store values without checks, so the ints read 0 and the Strings read null until set.
 */
package com.alvavia.cointrade.bean;

public class MyAd {
    private int type;
    private String pic;
    private int jump_type;
    private String jump_url;

    public MyAd() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }
}
