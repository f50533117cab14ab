/*
 * Data holder for one gold income entry tied to an invited user: username, relationship and gold,
 * all kept as Strings. Totals need the caller to parse gold, and each field is null until set.
 */
package com.alvavia.cointrade.bean;

public class InviteGoldIncome {
    private String username;
    private String relationship;
    /**
     * Text, not a number, matching cash in InviteCashIncome.
     */
    private String gold;

    public InviteGoldIncome() {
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

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }
}
