/*
 * Serializable holder of three Strings (day, reward, bonus) and an int is_sign, so instances can
 * travel through standard Java serialization.
 */
package com.alvavia.cointrade.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's shape; adding, removing
 * or retyping fields makes previously serialized copies fail to deserialize.
 */
public class SigninMessage implements Serializable {
    private String day;
    private String reward;
    private String bonus;
    private int is_sign;

    public SigninMessage() {
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public int getIs_sign() {
        return is_sign;
    }

    public void setIs_sign(int is_sign) {
        this.is_sign = is_sign;
    }
}
