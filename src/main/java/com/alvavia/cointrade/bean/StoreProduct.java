/*
 * Serializable product record with String id, title, description, cate_id and image and an int
 * price; all values are set through the no-arg constructor and the setters without validation.
 */
package com.alvavia.cointrade.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization id is derived from the class's shape and
 * changes whenever its fields change.
 */
public class StoreProduct implements Serializable {
    private String id;
    private String title;
    private String description;
    /**
     * price is an int while id and cate_id are Strings, so ids must be compared with equals, and a
     * price that was never set reads 0.
     */
    private int price;
    private String cate_id;
    private String image;

    public StoreProduct() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
