package com.elravo.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the activity implementations that shell activities look up by the key in their intent.
 */
public final class SdkActivityImpManager {

    /**
     * A plain HashMap with no locking, so all calls must come from one thread.
     */
    private static final Map<String, IActivityBridge> IMPS = new HashMap<>();

    public static void register(String key, IActivityBridge imp) {
        // Registering again under the same key replaces the earlier implementation.
        IMPS.put(key, imp);
    }

    public static IActivityBridge get(String key) {
        return IMPS.get(key);
    }

    public static void unregister(String key) {
        IMPS.remove(key);
    }
}
