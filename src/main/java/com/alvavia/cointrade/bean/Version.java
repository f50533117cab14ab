/*
 * Mutable holder of an int app_no, a String app_desc, an int app_force_update and a String
 * app_link. The ints default to 0, so an unset app_no compares below any positive number and an
 * unset app_force_update reads 0.
 */
package com.alvavia.cointrade.bean;

public class Version {
    private int app_no;
    private String app_desc;
    private int app_force_update;
    private String app_link;

    public Version() {
    }

    public int getApp_no() {
        return app_no;
    }

    public void setApp_no(int app_no) {
        this.app_no = app_no;
    }

    public String getApp_desc() {
        return app_desc;
    }

    public void setApp_desc(String app_desc) {
        this.app_desc = app_desc;
    }

    public int getApp_force_update() {
        return app_force_update;
    }

    public void setApp_force_update(int app_force_update) {
        this.app_force_update = app_force_update;
    }

    public String getApp_link() {
        return app_link;
    }

    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }
}
