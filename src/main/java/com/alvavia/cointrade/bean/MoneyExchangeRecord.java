/*
 * Mutable record of a long add_time, an int type and two String values, capital_type and
 * change_value, exposed through accessors that store and return them unchanged. change_value stays
 * a String, so nothing here parses, signs or rounds it.
 */
package com.alvavia.cointrade.bean;

public class MoneyExchangeRecord {
    private long add_time;
    private String capital_type;
    private int type;
    private String change_value;

    public MoneyExchangeRecord() {
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public String getCapital_type() {
        return capital_type;
    }

    public void setCapital_type(String capital_type) {
        this.capital_type = capital_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChange_value() {
        return change_value;
    }

    public void setChange_value(String change_value) {
        this.change_value = change_value;
    }
}
