package com.elravo.sdk.service;

/**
 * An ad's price and slot, kept in its extras.
 */
public class AdInfo {

    public final double price;
    public final String slotKey;

    /**
     * Both fields are final, so a changed price needs a new AdInfo.
     */
    public AdInfo(double price, String slotKey) {
        this.price = price;
        this.slotKey = slotKey;
    }
}
