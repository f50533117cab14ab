/*
 * Data holder for one cash income entry tied to an invited user: username, relationship and cash,
 * all kept as Strings. Any sum or comparison of cash needs parsing by the caller, and each field
 * is null until set.
 */
package com.alvavia.cointrade.bean;

public class InviteCashIncome {
    private String username;
    private String relationship;
    /**
     * Text, so "1.5" and "1.50" are different strings.
     */
    private String cash;

    public InviteCashIncome() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }
}
