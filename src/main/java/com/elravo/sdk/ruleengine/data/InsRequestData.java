package com.elravo.sdk.ruleengine.data;

/**
 * The insurance requests sent for one adn and pid, with their time in epoch ms.
 */
public class InsRequestData {
    public int adnId;
    public String pid;
    /**
     * The key under which InsDataStore files this entry's list.
     */
    public String slotId;
    public long timestamp;
    public int count;
}
