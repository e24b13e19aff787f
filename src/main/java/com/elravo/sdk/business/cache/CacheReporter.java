package com.elravo.sdk.business.cache;

import com.elravo.sdk.service.AdContextHolder;
import com.elravo.sdk.stats.wa.WaStats;

import java.util.List;
import java.util.Map;

/**
 * Reports each ad the cache drops to the stats sink.
 */
public final class CacheReporter {

    /**
     * @param removedToLeft each list of removed ads, with the count of ads left beside them
     */
    public static void reportRemove(int cacheType, Map<List, Integer> removedToLeft) {
        // Each key is one list of removed ads; its value, the count left, goes into the report of
        // every ad in that list.
        for (Map.Entry<List, Integer> entry : removedToLeft.entrySet()) {
            for (Object entity : entry.getKey()) {
                // The raw List is cast element by element, so an element that isn't an AdEntity
                // throws after the earlier ads were already reported.
                report("cache_expire_remove", cacheType, (AdEntity<?>) entity, "left=" + entry.getValue());
            }
        }
    }

    public static <T> void reportOversizeRemove(int cacheType, List<AdEntity<T>> removed, int maxNum) {
        for (AdEntity<T> entity : removed) {
            report("cache_oversize_remove", cacheType, entity, "max=" + maxNum);
        }
    }

    /**
     * One event per ad, keyed by its slot, with extra last, e.g.
     * "type=1,adn=5,pid=p1,price=2.0,max=10".
     */
    private static void report(String action, int cacheType, AdEntity<?> entity, String extra) {
        WaStats.onEvent(AdContextHolder.getAdContext(), action, entity.getSlotKey(),
                "type=" + cacheType + ",adn=" + entity.getAdnId() + ",pid=" + entity.getPid() + ",price=" + entity.getPrice() + "," + extra);
    }
}
