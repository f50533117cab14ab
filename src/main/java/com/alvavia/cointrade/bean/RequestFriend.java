/*
 * Mutable holder of a long time, a String username and an int is_simulator, exposed through plain
 * accessors. The int is stored as given, so values other than 0 or 1 pass through unchanged.
 */
package com.alvavia.cointrade.bean;

public class RequestFriend {
    private long time;
    private String username;
    private int is_simulator;

    public RequestFriend() {
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getIs_simulator() {
        return is_simulator;
    }

    public void setIs_simulator(int is_simulator) {
        this.is_simulator = is_simulator;
    }
}
