package com.elravo.sdk.ruleengine.data;

/**
 * One recorded ad event (show, click or bid) with its time in epoch ms.
 */
public class RuleEngineSdkData {
    public String adnId;
    /**
     * BidDataStore files a round under its first entry's slot id.
     */
    public String slotId;
    public String pid;
    public long timestamp;
    public double price;
}
