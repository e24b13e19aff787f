package com.elravo.sdk.ruleengine;

import org.json.JSONObject;

/**
 * Finds the slot a rule-engine query is about.
 */
public interface SlotResolver {
    String resolve(JSONObject params);
}
