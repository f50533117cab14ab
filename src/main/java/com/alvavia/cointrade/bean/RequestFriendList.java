/*
 * Mutable holder of three Strings (username, friendHint, profit), all null until set. profit is
 * kept as text, so formatting it or doing arithmetic on it belongs to the caller.
 */
package com.alvavia.cointrade.bean;

public class RequestFriendList {
    private String username;
    private String friendHint;
    private String profit;

    public RequestFriendList() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFriendHint() {
        return friendHint;
    }

    public void setFriendHint(String friendHint) {
        this.friendHint = friendHint;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }
}
