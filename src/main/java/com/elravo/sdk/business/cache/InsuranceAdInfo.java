package com.elravo.sdk.business.cache;

/**
 * One insurance ad sent for a slot.
 */
public class InsuranceAdInfo {
    /**
     * Plain public fields, set and read directly with no checks or defaults.
     */
    public String slotKey;
    public int adnId;
    public String pid;
}
