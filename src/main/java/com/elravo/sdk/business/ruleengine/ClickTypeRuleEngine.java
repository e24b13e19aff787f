package com.elravo.sdk.business.ruleengine;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Finds an ad's click type by the slot's rules, splash_click_type_rules: a JSON array of
 * {"adn_id": optional, "match": {key: value, ...}, "result": {...}}. A rule matches when each of
 * its match values equals the input data's value under that key.
 */
public final class ClickTypeRuleEngine {

    private static final String TAG = "Noah-RuleEngine";

    /**
     * The first matching rule's result, else null.
     */
    public static Map<String, Object> evaluate(AdTask adTask, AdnInfo adnInfo, AdnProduct product, JSONObject inputData) {
        // Read as text with the global fallback: a value stored as a JSON array turns back into
        // JSON text, parsed again on each call.
        String rules = adTask.getAdContext().getServerConfig().getString(adTask.getSlotKey(), "splash_click_type_rules", null);
        if (rules == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(rules);
            for (int i = 0; i < array.length(); i++) {
                JSONObject rule = array.getJSONObject(i);
                // A rule with adn_id applies only to that ADN; a rule without it applies to all.
                if (rule.has("adn_id") && rule.getInt("adn_id") != adnInfo.getAdnId()) {
                    continue;
                }
                // Rules are tried in order, and the first match wins.
                if (matches(rule.optJSONObject("match"), inputData)) {
                    return toMap(rule.getJSONObject("result"));
                }
            }
        } catch (JSONException e) {
            // A malformed rule ends the search: later rules aren't tried and null is returned.
            RunLog.e(TAG, "bad click type rules, slot: " + adTask.getSlotKey(), e);
        }
        return null;
    }

    private static boolean matches(JSONObject match, JSONObject inputData) {
        if (match == null) {
            // A rule without match matches every input.
            return true;
        }
        for (Iterator<String> keys = match.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Compared as text, so 1 and "1" match; a key absent from inputData becomes the text
            // "null".
            if (!String.valueOf(match.opt(key)).equals(String.valueOf(inputData.opt(key)))) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> toMap(JSONObject result) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = result.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Nested JSON objects and arrays are kept as they are, not turned into maps.
            map.put(key, result.opt(key));
        }
        return map;
    }
}
