/*
 * One coin record as shown by MeWallet_CoinExchangeRecordAdapter. That adapter renders type 1 as a
 * gain and any other type as a deduction, appends value to the text unparsed, and passes
 * create_time to the date formatter.
 */
package com.alvavia.cointrade.bean;

public class CoinExchangeRecord {
    private long create_time;
    private String gold_type;
    private int type;
    /**
     * A String, so "12" and "12.0" display differently, and it is never checked as a number.
     */
    private String value;

    public CoinExchangeRecord() {
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getGold_type() {
        return gold_type;
    }

    public void setGold_type(String gold_type) {
        this.gold_type = gold_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
