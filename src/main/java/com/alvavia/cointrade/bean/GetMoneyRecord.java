/*
 * One withdrawal record as read by MeWallet_MeGetMoneyRecordAdapter. That adapter gives status 1
 * and status 2 their own labels with up_time, shows every other status value as under review with
 * add_time, and formats the amount to two decimals.
 */
package com.alvavia.cointrade.bean;

public class GetMoneyRecord {
    private int id;
    private String extract_type;
    private long add_time;
    /**
     * Used for display only when status is 1 or 2, so it may be unset, and 0, while a record is
     * pending.
     */
    private long up_time;
    private int status;
    /**
     * A double, turned into text by the adapter before it is formatted.
     */
    private double amounts;

    public GetMoneyRecord() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getExtract_type() {
        return extract_type;
    }

    public void setExtract_type(String extract_type) {
        this.extract_type = extract_type;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public long getUp_time() {
        return up_time;
    }

    public void setUp_time(long up_time) {
        this.up_time = up_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getAmounts() {
        return amounts;
    }

    public void setAmounts(double amounts) {
        this.amounts = amounts;
    }
}
