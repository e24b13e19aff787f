package com.meltezo.adv2.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * desription 进程内的键值
 */
public class RAMModels {
    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException. Values last only
     * for this process.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private static final class InstanceHolder {
        private static final RAMModels instance = new RAMModels();
    }

    public static RAMModels getInstance() {
        return InstanceHolder.instance;
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }
}
