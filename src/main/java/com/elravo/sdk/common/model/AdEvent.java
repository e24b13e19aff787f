package com.elravo.sdk.common.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A stats event: its action and its parameters.
 */
public class AdEvent {

    private final String action;
    private final Map<String, String> params = new HashMap<>();
    private boolean merged;

    public AdEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }

    /**
     * Returns the live map, so changes made through it change this event's params.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }
}
