/*
 * Serializable data holder for one video item: ids, title, duration, cover images, video and share
 * URLs, a tag list, counters, and like and collect statuses. Because it is Serializable it can
 * travel as one object in an Intent or Bundle. Every object it reaches, including each AdTag, must
 * also be Serializable. With no serialVersionUID declared, the default one is computed from the
 * class shape, so changing fields makes older serialized forms unreadable.
 */
package com.alvavia.cointrade.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AdMessage implements Serializable {
    private int id;
    private int cid;
    private String title;
    /**
     * An int. The unit is not fixed by this class.
     */
    private int duration;
    private String images;
    private String videoUrl;
    /**
     * Null until set. The whole list is serialized with the message.
     */
    private ArrayList<AdTag> tagList;
    private String share_url;
    /**
     * like_status is a String while collect_status is an int, so the two statuses are not set or
     * compared the same way.
     */
    private String like_status;
    private int collect_status;
    private int tag_num;
    /**
     * The counters are plain ints, 0 on a fresh object. Nothing here keeps them in step with any
     * other data.
     */
    private int good_num;
    private int bad_num;
    private int comment_num;
    private int deal_type;

    public AdMessage() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public ArrayList<AdTag> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<AdTag> tagList) {
        this.tagList = tagList;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getLike_status() {
        return like_status;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public int getCollect_status() {
        return collect_status;
    }

    public void setCollect_status(int collect_status) {
        this.collect_status = collect_status;
    }

    public int getTag_num() {
        return tag_num;
    }

    public void setTag_num(int tag_num) {
        this.tag_num = tag_num;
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

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getDeal_type() {
        return deal_type;
    }

    public void setDeal_type(int deal_type) {
        this.deal_type = deal_type;
    }
}
