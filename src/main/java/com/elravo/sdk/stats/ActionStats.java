package com.elravo.sdk.stats;

import com.elravo.sdk.common.model.AdEvent;

/**
 * Merges the events of one merge key into one event named by the key, and sends it when the
 * action that ends the merge arrives.
 */
public class ActionStats {

    private final String mergeKey;
    private AdEvent merged;

    public ActionStats(String mergeKey) {
        this.mergeKey = mergeKey;
    }

    public void addEvent(AdEvent event) {
        if (merged == null) {
            // A new merge starts with the first event after the last one was reported.
            merged = new AdEvent(mergeKey);
        }
        merged.getParams().putAll(event.getParams());
        // Only actions listed in ActionType may be added, because fromAction returns null for any
        // other.
        if (ActionType.fromAction(event.getAction()).endsMerge) {
            AutoTestLogger.reportAction(merged);
            merged = null;
        }
    }
}
