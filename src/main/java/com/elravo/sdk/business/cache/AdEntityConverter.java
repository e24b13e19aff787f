package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns adapters into cache entities and back.
 */
public final class AdEntityConverter {

    /**
     * Snapshots the adapter's ad for the cache; null when the adapter holds no ad.
     */
    @SuppressWarnings("unchecked")
    public static <T> AdEntity<T> createEntity(AdTask task, AdAdapter adapter, int from) {
        // Reward and splash adapters hold no ad, so they are never turned into entities.
        if (adapter.getAd() == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        // Absolute expiry. With the default 1800 s, it is now + 1800000 ms.
        long expireTime = now + AdAdapter.getExpireDuration(task.getAdContext().getServerConfig(), adapter.getAdnInfo());
        return new AdEntity<>((T) adapter.getAd(), task.getSlotKey(), adapter.getAdnInfo(), adapter.getAdnProduct(), now, expireTime, from);
    }

    /**
     * A new adapter of the cached ad for the task; null when the entity holds no ad.
     */
    public static <T> AdAdapter toAdapter(AdEntity<T> entity, AdTask task) {
        if (entity.getAd() == null) {
            return null;
        }
        // A plain AdAdapter with fresh extras, not a VideoAdapter. It shares the entity's product
        // and rewrites its ADN id.
        return new AdAdapter(entity.getAdnProduct(), entity.getAdnInfo(), task, entity.getAd());
    }

    public static <T> Map<String, List<AdEntity<T>>> groupByPid(List<AdEntity<T>> entities) {
        // Keeps pids in first-seen order and entities in input order within each pid. A null pid
        // gets its own key.
        Map<String, List<AdEntity<T>>> map = new LinkedHashMap<>();
        for (AdEntity<T> entity : entities) {
            List<AdEntity<T>> list = map.get(entity.getPid());
            if (list == null) {
                list = new ArrayList<>();
                map.put(entity.getPid(), list);
            }
            list.add(entity);
        }
        return map;
    }
}
