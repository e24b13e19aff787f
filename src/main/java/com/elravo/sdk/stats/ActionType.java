package com.elravo.sdk.stats;

/**
 * The actions whose events are merged, by merge key: one ADN request's send and its answer.
 */
public enum ActionType {
    AD_SEND("ad_send", "adn_request", false),
    AD_RECEIVE("ad_receive", "adn_request", true),
    AD_ERROR("ad_error", "adn_request", true);

    private final String action;
    private final String mergeKey;
    /**
     * A send opens a merge; a receive or an error closes it and reports it.
     */
    final boolean endsMerge;

    ActionType(String action, String mergeKey, boolean endsMerge) {
        this.action = action;
        this.mergeKey = mergeKey;
        this.endsMerge = endsMerge;
    }

    public static ActionType fromAction(String action) {
        for (ActionType type : values()) {
            if (type.action.equals(action)) {
                return type;
            }
        }
        // Null for an unknown action, so callers must check the result.
        return null;
    }

    public String getMergeKey() {
        return mergeKey;
    }
}
