/*
 * Data holder for one award entry: price, value unit and hint text as Strings, plus an int is_open
 * flag. Every String is null until set.
 */
package com.alvavia.cointrade.bean;

public class InviteFriendsAwardItme {
    private String price;
    private String valueUnit;
    private String valueHint;
    /**
     * An int flag that reads 0 on a new object. The class gives no meaning to other values.
     */
    private int is_open;

    public InviteFriendsAwardItme() {
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getValueUnit() {
        return valueUnit;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public String getValueHint() {
        return valueHint;
    }

    public void setValueHint(String valueHint) {
        this.valueHint = valueHint;
    }

    public int getIs_open() {
        return is_open;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }
}
