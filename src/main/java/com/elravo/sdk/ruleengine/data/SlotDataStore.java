package com.elravo.sdk.ruleengine.data;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sp.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps each slot's latest round of data in a preferences file, one JSON array per slot.
 */
abstract class SlotDataStore<T> {

    private final String name;
    private final Class<T> type;

    SlotDataStore(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    static void clear(List<?> list) {
        if (list != null) {
            list.clear();
        }
    }

    abstract String slotOf(T data);

    private SharedPreferences getPreferences() {
        return SharedPreferencesUtils.getSharedPreferences(AdEngine.getApplicationContext(), name);
    }

    /**
     * Stores the list under its first element's slot, replacing that slot's earlier round. A null
     * or empty list changes nothing.
     */
    public void store(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        getPreferences().edit().putString(slotOf(list.get(0)), JSON.toJSONString(list)).apply();
    }

    /**
     * Never null: a missing or unparseable entry gives an empty list. Each call on the returned
     * list is synchronized.
     */
    public List<T> load(String slot) {
        List<T> list = new ArrayList<>();
        try {
            List<T> stored = JSON.parseArray(getPreferences().getString(slot, null), type);
            if (stored != null) {
                list.addAll(stored);
            }
        } catch (Throwable ignored) {
        }
        return Collections.synchronizedList(list);
    }
}
