package com.elravo.sdk.business.config.server.listener;

import java.util.Arrays;
import java.util.List;

/**
 * Told when one of its keys changes in the server config.
 */
public abstract class ConfigChangeListener {

    private final List<String> mKeys;

    /**
     * Keys are fixed at construction; isListening compares exact key strings.
     */
    public ConfigChangeListener(String... keys) {
        mKeys = Arrays.asList(keys);
    }

    public boolean isListening(String key) {
        return mKeys.contains(key);
    }

    public abstract void onConfigChanged(String key, Object value);
}
