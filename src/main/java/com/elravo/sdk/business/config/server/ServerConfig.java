package com.elravo.sdk.business.config.server;

import com.elravo.api.SdkConfig;
import com.elravo.sdk.business.config.server.listener.ConfigChangeListener;

import com.elravo.sdk.service.TouchParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one config store: the host's settings, and the server's global and per-slot values. A slot
 * lookup falls back to the global value, then to the caller's default.
 */
public class ServerConfig extends SdkConfig {

    /**
     * Map key of the global values: update(null, ...) stores under it, and find falls back to it.
     */
    private static final String GLOBAL = "";

    /**
     * Slot key to that slot's values; both levels are ConcurrentHashMaps, so neither accepts null
     * keys or values.
     */
    private final Map<String, Map<String, Object>> mValues = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so update can walk the listeners while others are added from another thread.
     */
    private final List<ConfigChangeListener> mListeners = new CopyOnWriteArrayList<>();

    public static final class Defaults {
        public static final int PRIMARY_VALUE = 1;
        public static final int SECONDARY_VALUE = 2;
        public static final int TERTIARY_VALUE = 3;
    }

    public static final class QuizCardStyle {
        public static final int WITH_SKIP = 1;
    }

    public void addChangeListener(ConfigChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * Stores the values of one slot, or the global ones when slotKey is null, then tells the
     * listeners of each key whose value changed.
     */
    public void update(String slotKey, JSONObject values) {
        // computeIfAbsent creates the slot's map atomically, so concurrent first updates of a slot
        // share one map.
        Map<String, Object> store = mValues.computeIfAbsent(slotKey == null ? GLOBAL : slotKey, k -> new ConcurrentHashMap<>());
        List<String> changed = new ArrayList<>();
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = values.opt(key);
            // put returns the previous value: a new key compares unequal to null and counts as
            // changed, while an equal value is not reported.
            if (!value.equals(store.put(key, value))) {
                changed.add(key);
            }
        }
        // Listeners hear only after every key is stored, so one that reads another changed key
        // sees its new value.
        for (String key : changed) {
            for (ConfigChangeListener listener : mListeners) {
                if (listener.isListening(key)) {
                    listener.onConfigChanged(key, store.get(key));
                }
            }
        }
    }

    /**
     * Slot value first, then global; a null slotKey goes straight to global, and null means
     * neither has the key.
     */
    private Object find(String slotKey, String key) {
        Map<String, Object> slot = slotKey == null ? null : mValues.get(slotKey);
        Object value = slot == null ? null : slot.get(key);
        if (value == null) {
            Map<String, Object> global = mValues.get(GLOBAL);
            value = global == null ? null : global.get(key);
        }
        return value;
    }

    /**
     * Global values only.
     */
    public int getInt(String key, int def) {
        return getInt(null, key, def);
    }

    /**
     * Global values only; a missing key parses "null" and gives def.
     */
    public long getLong(String key, long def) {
        try {
            return Long.parseLong(String.valueOf(find(null, key)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String getString(String key, String def) {
        return getString(null, key, def);
    }

    public int getInt(String slotKey, String key, int def) {
        try {
            // A missing key becomes the text "null", which fails to parse and gives def, as does
            // any non-numeric text.
            return Integer.parseInt(String.valueOf(find(slotKey, key)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String getString(String slotKey, String key, String def) {
        Object value = find(slotKey, key);
        // Any stored type is turned into text, e.g. the number 3 gives "3".
        return value == null ? def : String.valueOf(value);
    }

    public float getFloat(String slotKey, String key, float def) {
        try {
            return Float.parseFloat(String.valueOf(find(slotKey, key)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean isTemplateRenderEnabled(String slotKey) {
        // Only 1 enables; a missing or unparsable value gives 0.
        return getInt(slotKey, "template_render_enable", 0) == 1;
    }

    /**
     * The slot's render templates (a JSON array), null without any.
     */
    public JSONArray getTemplates(String slotKey) {
        Object value = find(slotKey, "templates");
        // A value of any other type, such as JSON kept as a string, counts as no templates.
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public JSONObject getSlotConfig(String slotKey) {
        Map<String, Object> slot = mValues.get(slotKey);
        // Only the slot's own values, without the global fallback; an unknown slot gives an empty
        // object.
        return slot == null ? new JSONObject() : new JSONObject(slot);
    }

    /**
     * The value for an ad's style: the key holds a number, or an object of numbers by style.
     */
    public int getIntForStyle(String slotKey, String key, String style, int def) {
        Object value = find(slotKey, key);
        if (value instanceof JSONObject) {
            // The object found is final: a style absent from it, or not numeric, gives def without
            // trying the global value.
            return ((JSONObject) value).optInt(style, def);
        }
        return getInt(slotKey, key, def);
    }

    /**
     * The value for an ad: the key holds a number, or an array of rules
     * {"match":{param:value,...},"value":n} of which the first whose params all match the ad's wins.
     */
    public int getIntByRule(String slotKey, String key, Map<String, String> params, TouchParams touchParams, int def) {
        Object value = find(slotKey, key);
        // Anything but an array is read as one value for every ad.
        if (!(value instanceof JSONArray)) {
            return getInt(slotKey, key, def);
        }
        JSONArray rules = (JSONArray) value;
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.optJSONObject(i);
            JSONObject match = rule == null ? null : rule.optJSONObject("match");
            // A rule without a match object never matches.
            boolean matched = match != null;
            // Stops at the first differing param; a name missing from params compares against null
            // and fails.
            for (Iterator<String> names = matched ? match.keys() : null; matched && names.hasNext(); ) {
                String name = names.next();
                matched = match.optString(name).equals(params.get(name));
            }
            if (matched) {
                // A matching rule without a numeric value gives def.
                return rule.optInt("value", def);
            }
        }
        // When no rule matches, def is returned, not a plain number read.
        return def;
    }

    /**
     * Looks in the slot's values for this ADN (stored by update(slotKey + ":" + adnId, values)),
     * then in the slot's, then in the global ones.
     */
    public long getAdnConfigLong(String slotKey, int adnId, String key, long def) {
        // The ADN's values are keyed like "slot1:5" for slot slot1 and ADN 5.
        Map<String, Object> adn = mValues.get(slotKey + ":" + adnId);
        Object value = adn == null ? null : adn.get(key);
        try {
            // find is tried only when the ADN map lacks the key; a non-numeric ADN value gives
            // def, not the slot's value.
            return Long.parseLong(String.valueOf(value != null ? value : find(slotKey, key)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getAdnConfigInt(String slotKey, int adnId, String key, int def) {
        // The cast wraps values beyond int range, e.g. 4294967297 gives 1.
        return (int) getAdnConfigLong(slotKey, adnId, key, def);
    }

    /**
     * Slot value first, then global; unparsable or missing gives def.
     */
    public long getLong(String slotKey, String key, long def) {
        try {
            return Long.parseLong(String.valueOf(find(slotKey, key)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
