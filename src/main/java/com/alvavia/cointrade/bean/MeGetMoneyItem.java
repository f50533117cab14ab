/*
 * Mutable holder of three int values (amount, is_show, status) that are read and written through
 * plain accessors keeping the snake_case names; each is 0 until set, and the setters store any
 * value without checking it.
 */
package com.alvavia.cointrade.bean;

public class MeGetMoneyItem {
    private int amount;
    private int is_show;
    private int status;

    public MeGetMoneyItem() {
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
