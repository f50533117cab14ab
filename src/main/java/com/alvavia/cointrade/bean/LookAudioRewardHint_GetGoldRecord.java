/*
 * Mutable holder that pairs a gold amount, kept as a String, with a long time value; the no-arg
 * constructor leaves them null and 0 until they are set.
 */
package com.alvavia.cointrade.bean;

public class LookAudioRewardHint_GetGoldRecord {
    private String goldNum;
    private long time;

    public LookAudioRewardHint_GetGoldRecord() {
    }

    public String getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(String goldNum) {
        this.goldNum = goldNum;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
