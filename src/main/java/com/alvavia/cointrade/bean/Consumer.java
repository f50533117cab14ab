/*
 * Data holder for the user's account: identity, login and profile fields, level progress, coin and
 * cash balances, and linked WeChat data. Every String field starts as an empty string rather than
 * null, so a getter never returns null before its setter runs. The int and double fields start at
 * 0. Unlike the comment and content beans, it does not implement Serializable, so it cannot be put
 * into an Intent as a Serializable extra as it stands.
 */
package com.alvavia.cointrade.bean;

public class Consumer {
    private int id;
    private String nickName = "";
    /**
     * Like the other Strings, this starts empty. Code that checks for null alone will treat a
     * never-set token as present.
     */
    private String token = "";
    private String phone = "";
    private String user_photo = "";
    private String realName = "";
    private String identity_card = "";
    private int loginType;
    private String push_alias = "";
    private int age;
    private int sex;
    private int level;
    private String password = "";
    /**
     * now_value and upgrade_AllValue are both ints. A progress ratio built from them needs
     * floating-point division and a zero check on upgrade_AllValue, since 3 / 10 in int arithmetic
     * gives 0.
     */
    private int now_value;
    private int upgrade_AllValue;
    private String invite_code = "";
    /**
     * coinNum and today_coin are separate ints. Neither setter updates the other.
     */
    private int coinNum;
    private int today_coin;
    /**
     * A double, so sums can drift: 0.1 + 0.2 gives 0.30000000000000004. Round before showing it as
     * money.
     */
    private double cash_money;
    private String openid = "";
    private String wechat_name = "";

    public Consumer() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Nothing stops a null from being passed. The empty-string default only holds until a setter
     * is given null, after which the getter returns null too.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdentity_card() {
        return identity_card;
    }

    public void setIdentity_card(String identity_card) {
        this.identity_card = identity_card;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getPush_alias() {
        return push_alias;
    }

    public void setPush_alias(String push_alias) {
        this.push_alias = push_alias;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getNow_value() {
        return now_value;
    }

    public void setNow_value(int now_value) {
        this.now_value = now_value;
    }

    public int getUpgrade_AllValue() {
        return upgrade_AllValue;
    }

    public void setUpgrade_AllValue(int upgrade_AllValue) {
        this.upgrade_AllValue = upgrade_AllValue;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public int getToday_coin() {
        return today_coin;
    }

    public void setToday_coin(int today_coin) {
        this.today_coin = today_coin;
    }

    public double getCash_money() {
        return cash_money;
    }

    public void setCash_money(double cash_money) {
        this.cash_money = cash_money;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getWechat_name() {
        return wechat_name;
    }

    public void setWechat_name(String wechat_name) {
        this.wechat_name = wechat_name;
    }
}
