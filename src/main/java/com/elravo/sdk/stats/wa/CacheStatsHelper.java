package com.elravo.sdk.stats.wa;

import com.elravo.sdk.service.AdContextHolder;

/**
 * Cache stats over WaStats.
 */
public final class CacheStatsHelper {

    /**
     * @param from 1 poll, 2 cache, 3 get, 4 need-inc
     */
    public static void statRemove(int cacheType, int from, int removedCount) {
        // Nothing is sent when nothing was removed. The label reads, for example, type_2_from_3.
        if (removedCount > 0) {
            WaStats.onEvent(AdContextHolder.getAdContext(), "cache_remove", "type_" + cacheType + "_from_" + from, String.valueOf(removedCount));
        }
    }
}
