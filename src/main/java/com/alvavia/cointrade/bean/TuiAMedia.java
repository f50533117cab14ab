/*
 * Mutable holder of two Strings, an id and an activityUrl, both null until set and stored
 * unchecked.
 */
package com.alvavia.cointrade.bean;

public class TuiAMedia {
    private String id;
    private String activityUrl;

    public TuiAMedia() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }
}
