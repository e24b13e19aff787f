package com.elravo.sdk.business.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The placement ids (pids) of each slot's ADNs, registered by the slot's task.
 */
public final class SlotPidRegistry {

    /**
     * Concurrent map, so tasks on different threads can register and read without locking.
     */
    private static final Map<String, Set<String>> sPidsBySlot = new ConcurrentHashMap<>();

    public static void register(String slotKey, Collection<String> pids) {
        // Copied and made read-only; registering a slot again replaces its set rather than merging
        // into it.
        sPidsBySlot.put(slotKey, Collections.unmodifiableSet(new HashSet<>(pids)));
    }

    public static Set<String> getPidsBySlot(String slotKey) {
        // A null slotKey is answered here because ConcurrentHashMap.get(null) throws.
        return slotKey == null ? null : sPidsBySlot.get(slotKey);
    }
}
