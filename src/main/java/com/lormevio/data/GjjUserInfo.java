package com.lormevio.data;

/**
 * The signed-in user's fund data: balance and head photo address.
 */
public class GjjUserInfo {
    /**
     * Kept as the backend's text, so no number parsing or rounding happens here.
     */
    private String balance;
    private String icon;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
