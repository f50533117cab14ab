/*
 * Serializable data for one content item. It holds ids, type and category name, text, image and
 * GIF links with their simple variants, counters and statuses, a share URL, a creation time, the
 * author in a nested UserInfo, and a stored width and height for a single picture. All fields are
 * filled only through setters, and the object and reference fields stay null until then.
 */
package com.alvavia.cointrade.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IntensionContent implements Serializable {
    private int id;
    private int cid;
    private int type;
    private String title;
    private String content;
    private int good_num;
    private int bad_num;
    private int collect_status;
    /**
     * A String, while collect_status and follow_status are ints.
     */
    private String like_status;
    private int comment_num;
    private String cname;
    /**
     * Null until set, so callers must check it before reading a size or an index.
     */
    private ArrayList<String> imagesList;
    private String gifUrl;
    private String gif_simple;
    /**
     * An int flag, 0 on a fresh object. The class does not interpret it.
     */
    private int is_cut;
    private String image_simple;
    private String share_url;
    private int follow_status;
    private long create_time;
    /**
     * Serializing the content writes this author object too. It is null until set.
     */
    private UserInfo userInfo;
    private int deal_type;
    /**
     * singlePicWidth and singlePicHeight are stored, not measured. Both stay 0 until set, so an
     * aspect ratio taken from them needs a zero check first.
     */
    private int singlePicWidth;
    private int singlePicHeight;

    public IntensionContent() {
    }

    /**
     * A non-static inner class: each instance holds a hidden reference to an enclosing
     * IntensionContent. Serializing a UserInfo on its own therefore writes that enclosing object
     * as well.
     */
    public class UserInfo implements Serializable {
        private int id;
        private int level;
        private String avatar;
        private String username;

        /**
         * Even this no-argument constructor needs an outer instance, as in content.new UserInfo().
         */
        public UserInfo() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getCollect_status() {
        return collect_status;
    }

    public void setCollect_status(int collect_status) {
        this.collect_status = collect_status;
    }

    public String getLike_status() {
        return like_status;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public ArrayList<String> getImagesList() {
        return imagesList;
    }

    public void setImagesList(ArrayList<String> imagesList) {
        this.imagesList = imagesList;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getGif_simple() {
        return gif_simple;
    }

    public void setGif_simple(String gif_simple) {
        this.gif_simple = gif_simple;
    }

    public int getIs_cut() {
        return is_cut;
    }

    public void setIs_cut(int is_cut) {
        this.is_cut = is_cut;
    }

    public String getImage_simple() {
        return image_simple;
    }

    public void setImage_simple(String image_simple) {
        this.image_simple = image_simple;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getDeal_type() {
        return deal_type;
    }

    public void setDeal_type(int deal_type) {
        this.deal_type = deal_type;
    }

    public int getSinglePicWidth() {
        return singlePicWidth;
    }

    public void setSinglePicWidth(int singlePicWidth) {
        this.singlePicWidth = singlePicWidth;
    }

    public int getSinglePicHeight() {
        return singlePicHeight;
    }

    public void setSinglePicHeight(int singlePicHeight) {
        this.singlePicHeight = singlePicHeight;
    }
}
