package com.elravo.sdk.business.ad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values attached to an adapter under int keys (1154 cache time, ...).
 */
public class AdExtras {

    private final Map<Integer, Object> mValues = new ConcurrentHashMap<>();

    public void put(int key, Object value) {
        if (value != null) {
            mValues.put(key, value);
        }
    }
}
