/*
 * Serializable tag with a String id, a name and an int is_click flag. It is carried inside
 * AdMessage's tag list, so it must stay Serializable for that message to serialize.
 */
package com.alvavia.cointrade.bean;

import java.io.Serializable;

public class AdTag implements Serializable {
    /**
     * The id is text here, unlike the int ids of the other beans.
     */
    private String id;
    private String name;
    private int is_click;

    public AdTag() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIs_click() {
        return is_click;
    }

    public void setIs_click(int is_click) {
        this.is_click = is_click;
    }
}
