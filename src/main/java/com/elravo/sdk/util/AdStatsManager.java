package com.elravo.sdk.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-slot exposure counters of the shake, slide and slide-view features.
 */
public class AdStatsManager {

    /**
     * Keys carry a feature prefix so a slot's three counters stay apart; for example, slot a1's
     * shake counter is shake_a1.
     */
    private final Map<String, Integer> mStats = new ConcurrentHashMap<>();

    private static final class SingletonHolder {
        private static final AdStatsManager INSTANCE = new AdStatsManager();
    }

    public static AdStatsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private int get(String key) {
        Integer value = mStats.get(key);
        // A counter that was never set reads as 0.
        return value == null ? 0 : value;
    }

    public int getShakeStat(String slotKey) {
        return get("shake_" + slotKey);
    }

    /**
     * The value replaces the counter rather than adding to it.
     */
    public void setShakeStat(String slotKey, int value) {
        mStats.put("shake_" + slotKey, value);
    }

    public int getSlideStat(String slotKey) {
        return get("slide_" + slotKey);
    }

    public void setSlideStat(String slotKey, int value) {
        mStats.put("slide_" + slotKey, value);
    }

    public int getSlideViewStat(String slotKey) {
        return get("slide_view_" + slotKey);
    }

    public void setSlideViewStat(String slotKey, int value) {
        mStats.put("slide_view_" + slotKey, value);
    }
}
