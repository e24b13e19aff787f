/*
 * Holds the metrics for one ad request: uptime timestamps, an abort flag, the cache fill result
 * and a status code that the mark calls move forward. All of these sit in one concurrent map and
 * are read back through typed getters, which return a default when a key is absent or holds
 * another type. When the slot's config allows merging, attachStats groups events by their action
 * type's merge key.
 */
package com.elravo.sdk.stats;

import android.os.SystemClock;

import com.elravo.baseutil.StringUtils;
import com.elravo.sdk.business.cache.AdEntity;
import com.elravo.sdk.common.model.AdEvent;
import com.elravo.sdk.service.AdContextHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录每次广告请求的一些关键指标。
 */
public class AdStatsRecorder {

    /**
     * Times are stored as Long, codes as Integer and cache info as String. A getter for the wrong
     * type returns its default.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /** 动作分离合并 */
    private final Map<String, ActionStats> actionStats = new HashMap<>();

    /** 是否支持动作合并 */
    private final boolean mergeEnabled;
    /**
     * Frame rate is read from the "fr" entry of this map.
     */
    private Map<String, String> extras;

    /**
     * Starts at -1. markTotalStart sets 2. From 2, markAdRequestEnd gives 4 and resetStatus gives
     * 3. From any other value they give 1 and 0. setStatusDone sets 5.
     */
    protected int status = -1;

    public AdStatsRecorder(String slotKey) {
        // Merging is on unless the slot config sets this key to a value other than 1.
        this.mergeEnabled = AdContextHolder.getAdContext().getServerConfig().getInt(slotKey, "sdk_open_new_wa_merge", 1) == 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatusDone() {
        status = 5;
    }

    private void recordTime(String key) {
        values.put(key, SystemClock.uptimeMillis());
    }

    public void markAdStart() {
        recordTime("ad_st");
    }

    public long getAdStartTime() {
        return getLongValue("ad_st", -1);
    }

    public void markAdRequestEnd() {
        status = status == 2 ? 4 : 1;
        recordTime("ad_rt");
    }

    public long getAdRequestTime() {
        return getLongValue("ad_rt", -1);
    }

    public void resetStatus() {
        status = status == 2 ? 3 : 0;
    }

    public void markTotalStart() {
        status = 2;
        recordTime("ad_tt");
    }

    public long getTotalTime() {
        return getLongValue("ad_tt", -1);
    }

    public void markAbort(long abort) {
        recordTime("ad_abt");
        values.put("ad_abf", abort);
    }

    public long getAbortTime() {
        return getLongValue("ad_abt", -1);
    }

    public long getAbortFlag() {
        return getLongValue("ad_abf", -1);
    }

    /**
     * The int default is widened to long, so a missing timestamp reads as -1.
     */
    private long getLongValue(String key, int defaultValue) {
        Object object = values.get(key);
        return object instanceof Long ? (long) object : defaultValue;
    }

    private int getIntValue(String key, int defaultValue) {
        Object object = values.get(key);
        return object instanceof Integer ? (int) object : defaultValue;
    }

    private String getStringValue(String key, String defaultValue) {
        Object object = values.get(key);
        return object instanceof String ? (String) object : defaultValue;
    }


    public <T> void recordCache(boolean afterTimeout, AdEntity<T> result) {
        // The fill code is 0 when a cached result exists and -1 when none does. The after-timeout
        // flag is stored as 1 or 0.
        values.put("adn_fsc", result != null ? 0 : -1);
        values.put("adn_fcf", result != null ? String.valueOf(result.getCacheInfo()) : "-1");
        values.put("adn_fcae", afterTimeout ? 1 : 0);
    }

    public int getFillStatusCode() {
        return getIntValue("adn_fsc", -1);
    }

    public String getCacheFillInfo() {
        return getStringValue("adn_fcf", "-1");
    }

    /**
     * This returns false both when no cache was recorded and when the flag is 0.
     */
    public boolean isCacheAfterExpire() {
        return getIntValue("adn_fcae", -1) == 1;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public int getFrameRate() {
        // Returns -1 when extras is null or "fr" does not parse.
        return extras != null ? StringUtils.parseInt(extras.get("fr"), -1) : -1;
    }

    public AdEvent attachStats(AdEvent event) {
        // An event is marked merged only when its action maps to a type with a non-empty merge
        // key. The ActionStats for a key is created on the first event with that key.
        if (mergeEnabled) {
            ActionType type = ActionType.fromAction(event.getAction());
            if (type != null) {
                String key = type.getMergeKey();
                if (StringUtils.isNotEmpty(key)) {
                    ActionStats actionStats = this.actionStats.get(key);
                    if (actionStats == null) {
                        actionStats = new ActionStats(key);
                        this.actionStats.put(key, actionStats);
                    }
                    event.setMerged(true);
                    actionStats.addEvent(event);
                }
            }
        }
        return event;
    }
}
