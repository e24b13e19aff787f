package com.elravo.sdk.business.ruleengine;

import org.json.JSONObject;

/**
 * Answers the rule engine's data lookups.
 */
public interface RuleEngineCallback {
    /**
     * Returns the data of the given type for the query params, or defaultVal when there is none to
     * give.
     */
    Object getData(String type, JSONObject params, Object defaultVal);
}
