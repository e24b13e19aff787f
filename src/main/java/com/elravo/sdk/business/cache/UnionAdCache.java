/*
 * Adds a slot-level view on top of a PidAdCache: SlotPidRegistry maps a slot key to its pids, and
 * each slot operation fans out over those pids and merges the results in AdSorter order. Entities
 * that fail isValid are purged per pid, throttled by server-configured minimum intervals unless
 * the purge is forced; both poll methods force it, while caching and lookups may be throttled.
 * After caching, checkOversize trims a slot to getMaxNum, optionally keeping the best ad of each
 * pid first. Slot keys seen while caching are remembered so a max-size change can re-check them.
 */
package com.elravo.sdk.business.cache;

import android.text.TextUtils;

import com.elravo.baseutil.CollectionUtils;
import com.elravo.baseutil.StringUtils;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.ssp.AdSorter;
import com.elravo.sdk.service.AdContextHolder;
import com.elravo.sdk.stats.wa.CacheStatsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnionAdCache<T> extends BaseAdCache<T> {

    private static final String TAG = "union_cache_decorate";

    private static final String KEY_REMOVE_SLOT_EXPIRE_AD_MIN_INTERVAL = "rm_slot_exp_ad_min_interval";
    private static final String KEY_REMOVE_PID_EXPIRE_AD_MIN_INTERVAL = "rm_pid_exp_ad_min_interval";

    /**
     * Holds every entity this class reads, removes or caches; this class keeps no ad lists of its
     * own.
     */
    private final PidAdCache<T> pidAdCache;

    /**
     * Filled by cacheAdsBySlot and never cleared here; onMaxSizeChanged walks it to re-check
     * limits.
     */
    private final Set<String> cachedSlotKeys = new HashSet<>();

    /**
     * Last purge time in milliseconds, per slot and per pid, used to throttle non-forced purges.
     */
    private final Map<String, Long> lastSlotRemoveTimes = new HashMap<>(4);
    private final Map<String, Long> lastPidRemoveTimes = new HashMap<>(4);

    public UnionAdCache(int maxSize) {
        super(maxSize);
        this.pidAdCache = new PidAdCache<T>();
    }

    /**
     * Removes up to size entities from every pid of the slot, sorts them together, converts them
     * to adapters until size adapters exist, and puts the rest back. Example: size 2 with pids A
     * and B holding 3 each takes 4 entities, returns the 2 best that convert, and re-caches the
     * other 2.
     */
    @Override
    public synchronized List<AdAdapter> pollAdsBySlot(AdTask task, Integer size) {
        if (size != null && size <= 0) {
            RunLog.d(TAG, "poll ad by slot, size <= 0, slot: " + task.getSlotKey());
            return Collections.emptyList();
        }
        Set<String> pidList = SlotPidRegistry.getPidsBySlot(task.getSlotKey());
        if (CollectionUtils.isEmpty(pidList)) {
            RunLog.d(TAG, "poll ad by slot, pids is empty, slot: " + task.getSlotKey());
            return Collections.emptyList();
        }
        // A forced purge runs first so expired entities are not handed out.
        removeSlotExpiredAds(task.getSlotKey(), 1, true);
        List<AdEntity<T>> totalAds = new ArrayList<>();
        for (String pid : pidList) {
            // Each pid may give up to size entities, so the merged list can exceed size before
            // trimming.
            List<AdEntity<T>> ads = pidAdCache.takeAdsByPid(pid, size);
            if (!CollectionUtils.isEmpty(ads)) {
                totalAds.addAll(ads);
            }
        }
        if (CollectionUtils.isEmpty(totalAds)) {
            RunLog.d(TAG, "poll ad by slot, total ad entity list is empty, slot: " + task.getSlotKey());
            return Collections.emptyList();
        }
        AdSorter.sort(totalAds);
        List<AdEntity<T>> polledAds = new ArrayList<>();
        List<AdAdapter> adAdapters = new ArrayList<>();
        for (AdEntity<T> adEntity : totalAds) {
            AdAdapter adAdapter = AdEntityConverter.toAdapter(adEntity, task);
            if (adAdapter != null) {
                adAdapters.add(adAdapter);
                polledAds.add(adEntity);
            }
            // With a null size every taken entity is converted and returned.
            if (size != null && adAdapters.size() >= size) {
                break;
            }
        }
        RunLog.d(TAG, "poll ad by slot, get ad list, target size: " + size + " , return size: " + adAdapters.size()
            + " , slot: " + task.getSlotKey());
        // 未返回的广告重新放回缓存
        totalAds.removeAll(polledAds);
        for (Map.Entry<String, List<AdEntity<T>>> entry : AdEntityConverter.groupByPid(totalAds).entrySet()) {
            pidAdCache.cacheAds(entry.getValue());
        }
        return adAdapters;
    }

    @Override
    public synchronized void onRefresh(int type) {
    }

    /**
     * The interval comes from server config, default 1000 ms; non-forced runs are skipped when the
     * slot was purged more recently than that. Example: last run at 5000, now 5600, interval 1000
     * gives a skip; at 6000 it runs. The time is recorded before the pid lookup, so a slot without
     * pids is throttled too, and force is passed on so a forced slot purge also bypasses each
     * pid's throttle.
     */
    private synchronized void removeSlotExpiredAds(String slot, final int from, boolean force) {
        long currentTime = System.currentTimeMillis();
        int minInterval = AdContextHolder.getAdContext().getServerConfig().getInt(KEY_REMOVE_SLOT_EXPIRE_AD_MIN_INTERVAL, 1000);
        if (!force && minInterval > 0) {
            Long lastRemoveTime = lastSlotRemoveTimes.get(slot);
            if (lastRemoveTime != null && currentTime - lastRemoveTime < minInterval) {
                RunLog.d(TAG, "intercept remove slot expire ad, slot: " + slot + " ,from: " + from +
                    " , last run time: " + lastRemoveTime + " , current time: " + currentTime + " , min interval: " + minInterval);
                return;
            }
        }
        lastSlotRemoveTimes.put(slot, currentTime);
        Set<String> pidList = SlotPidRegistry.getPidsBySlot(slot);
        if (CollectionUtils.isEmpty(pidList)) {
            RunLog.d(TAG, "remove slot expire ad, slot: " + slot + " , pid list is empty");
            return;
        }
        RunLog.d(TAG, "start remove slot expire ad, slot: " + slot + " , from: " + from + " , pid count: " + pidList.size());
        for (String pid : pidList) {
            removePidExpiredAds(pid, from, force);
        }
    }

    /**
     * Same throttle as the slot purge but keyed by pid. It scans a fresh copy from
     * getCachedAdsByPid, so removing entities from pidAdCache inside the loop does not disturb the
     * iteration. Invalid entities are removed and marked with cache state -1 and removed true, and
     * the removal is reported even when nothing was removed.
     */
    private synchronized void removePidExpiredAds(String pid, final int from, boolean force) {
        long currentTime = System.currentTimeMillis();
        int minInterval = AdContextHolder.getAdContext().getServerConfig().getInt(KEY_REMOVE_PID_EXPIRE_AD_MIN_INTERVAL, 1000);
        if (!force && minInterval > 0) {
            Long lastRemoveTime = lastPidRemoveTimes.get(pid);
            if (lastRemoveTime != null && currentTime - lastRemoveTime < minInterval) {
                RunLog.d(TAG, "intercept remove pid expire ad, pid: " + pid + " ,from: " + from +
                    " , last run time: " + lastRemoveTime + " , current time: " + currentTime + " , min interval: " + minInterval);
                return;
            }
        }
        lastPidRemoveTimes.put(pid, currentTime);
        List<AdEntity<T>> caches = pidAdCache.getCachedAdsByPid(pid, null, null);
        if (CollectionUtils.isEmpty(caches)) {
            return;
        }

        // Maps the list of removed entities to the number left cached, the shape
        // CacheReporter.reportRemove receives.
        Map<List, Integer> removeLogData = new HashMap<>(4);

        List<AdEntity> realRemoveAds = new ArrayList<>();
        for (AdEntity entity : caches) {
            if (!isValid(entity)) {
                realRemoveAds.add(entity);
                pidAdCache.removeAd(entity);
                entity.setCacheState(-1);
                entity.setRemoved(true);
            }
        }
        RunLog.d(TAG, "remove pid expire ad, pid: " + pid + " ,from: " + from +
            " , removed size: " + realRemoveAds.size() + " , left size: " + (caches.size() - realRemoveAds.size()));
        removeLogData.put(realRemoveAds, caches.size() - realRemoveAds.size());
        CacheReporter.reportRemove(3, removeLogData);
        CacheStatsHelper.statRemove(3, from, realRemoveAds.size());
    }

    /**
     * Slot-wide lookup across all pids, with no pid filter.
     */
    @Override
    public synchronized List<AdEntity<T>> getAdsBySlot(String slot, Integer size, List<String> blackList) {
        return queryAdsBySlot(slot, null, size, blackList);
    }

    @Override
    public synchronized List<AdEntity<T>> getAdsBySlotAndPid(String slot, String pid, Integer size) {
        return queryAdsBySlot(slot, pid, size, null);
    }

    /**
     * Non-destructive lookup; its callers in this class (getAdsBySlot, getAdsBySlotAndPid and,
     * through getAdsBySlot, checkOversize) are synchronized. Invalid entities are dropped from the
     * result but left in the cache, and each pid contributes up to size before the merged list is
     * sorted and cut. A null or empty pid means every pid of the slot.
     */
    private List<AdEntity<T>> queryAdsBySlot(String slot, String pid, Integer size, List<String> blackList) {
        if (size != null && size <= 0) {
            RunLog.d(TAG, "query ad entity by slot, size <= 0, slot: " + slot);
            return Collections.emptyList();
        }

        Set<String> pidList = SlotPidRegistry.getPidsBySlot(slot);
        if (CollectionUtils.isEmpty(pidList)) {
            return Collections.emptyList();
        }

        List<AdEntity<T>> totalAds = new ArrayList<>();
        for (String pidStr : pidList) {
            if (StringUtils.isNotEmpty(pid) && !TextUtils.equals(pid, pidStr)) {
                continue;
            }
            List<AdEntity<T>> ads = pidAdCache.getCachedAdsByPid(pidStr, size, blackList);
            if (CollectionUtils.isEmpty(ads)) {
                continue;
            }
            List<AdEntity<T>> invalidAds = new ArrayList<>();
            for (AdEntity<T> adEntity : ads) {
                if (!isValid(adEntity)) {
                    invalidAds.add(adEntity);
                }
            }
            // The list from getCachedAdsByPid is a new ArrayList, so this removal does not touch
            // the cache.
            ads.removeAll(invalidAds);
            if (!CollectionUtils.isEmpty(ads)) {
                RunLog.d(TAG, "query ad entity by slot: " + slot + " , pid: " + pidStr + " ," +
                    "result size: " + ads.size() + (size == null ? "" : " , target size: " + size));
            }
            totalAds.addAll(ads);
        }

        if (CollectionUtils.isEmpty(totalAds)) {
            RunLog.d(TAG, "query ad entity by slot, total ad entity list is empty, slot: " + slot);
            return Collections.emptyList();
        }

        AdSorter.sort(totalAds);

        if (size != null && size < totalAds.size()) {
            // subList returns a view backed by totalAds. Example: size 3 with pids giving 2 and 3
            // entities sorts all 5 and returns the first 3.
            List<AdEntity<T>> returnList = totalAds.subList(0, size);
            RunLog.d(TAG, "query ad entity by slot, get ad list, target size: " + size + " , return size: " + returnList.size()
                + " , slot: " + slot);
            return returnList;
        }

        RunLog.d(TAG, "query ad entity by slot, get ad list, target size: " + size + " , return size: " + totalAds.size()
            + " , slot: " + slot);
        return totalAds;
    }

    /**
     * Groups adapters by their AdTask and converts each into an entity, dropping nulls. Each
     * task's slot gets a throttled purge first; then its valid entities are cached one by one,
     * their cache timestamp is written back into the adapter, and the slot is checked for
     * oversize.
     */
    @Override
    public synchronized void cacheAdsBySlot(List<AdAdapter> adAdapters, int from) {
        if (CollectionUtils.isEmpty(adAdapters)) {
            return;
        }
        Map<AdTask, List<AdEntity>> entityListMap = new HashMap<>(4);
        Map<AdEntity, AdAdapter> entityAdapterMap = new HashMap<>(4);
        for (AdAdapter adAdapter : adAdapters) {
            AdTask task = adAdapter.getAdTask();
            // The slot key is recorded even when the conversion below returns null.
            cachedSlotKeys.add(task.getSlotKey());
            List<AdEntity> entityList = entityListMap.get(task);
            if (entityList == null) {
                entityList = new ArrayList<>();
                entityListMap.put(task, entityList);
            }
            AdEntity adEntity = AdEntityConverter.createEntity(adAdapter.getAdTask(), adAdapter, from);
            if (adEntity != null) {
                entityList.add(adEntity);
                entityAdapterMap.put(adEntity, adAdapter);
            }
        }

        if (CollectionUtils.isEmptyMap(entityListMap)) {
            return;
        }
        for (Map.Entry<AdTask, List<AdEntity>> entry : entityListMap.entrySet()) {
            AdTask task = entry.getKey();
            removeSlotExpiredAds(task.getSlotKey(), 2, false);
            List<AdEntity> entityList = entry.getValue();
            if (CollectionUtils.isEmpty(entityList)) {
                continue;
            }
            int cacheSize = 0;
            Map<String, Integer> pidCacheSizeMap = new HashMap<>(4);
            for (AdEntity adEntity : entityList) {
                if (!isValid(adEntity)) {
                    continue;
                }
                // Passed as a one-element list because cacheAds files a whole batch under the
                // first entity's pid.
                pidAdCache.cacheAds(Collections.singletonList(adEntity));
                Integer value = pidCacheSizeMap.get(adEntity.getPid());
                if (value == null) {
                    value = 1;
                } else {
                    value += 1;
                }
                cacheSize++;
                pidCacheSizeMap.put(adEntity.getPid(), value);
                AdAdapter adAdapter = entityAdapterMap.get(adEntity);
                if (adAdapter != null) {
                    // Stores the entity's cache timestamp in the adapter's extras under key 1154.
                    adAdapter.getAdExtras().put(1154, adEntity.getCacheTimestamp());
                }
            }
            RunLog.d(TAG, "cache ad by slot complete, slot: " + task.getSlotKey() + " , cache count: " + cacheSize +
                " ,invalid count: " + (entityList.size() - cacheSize) + " , cache count detail: " + pidCacheSizeMap + " , trigger check oversize");
            checkOversize(task.getSlotKey(), "cache_by_slot");
        }
    }

    /**
     * After the base class applies the ratio, every slot ever cached is re-checked against the new
     * limit.
     */
    @Override
    public synchronized void onMaxSizeChanged(float ratio) {
        super.onMaxSizeChanged(ratio);

        if (CollectionUtils.isEmpty(cachedSlotKeys)) {
            return;
        }

        for (String slot : cachedSlotKeys) {
            RunLog.d(TAG, "on max size change, slot: " + slot + " , rate: " + ratio + " , trigger check oversize");
            checkOversize(slot, "max_size_change");
        }
    }

    /**
     * getAdsBySlot returns only valid entities, so invalid ones count neither toward the size nor
     * for removal. With atLeastOneEachPid the best entity of each pid is kept first, then the rest
     * fill up to maxNum in sorted order and the remainder is removed; otherwise the tail is
     * dropped. Example: maxNum 3, sorted [a1, a2, b1, a3, c1] keeps a1, b1, c1 and removes a2, a3;
     * without the flag it removes c1 and a3.
     */
    private synchronized void checkOversize(String slot, String from) {
        List<AdEntity<T>> caches = getAdsBySlot(slot, null, null);
        if (CollectionUtils.isEmpty(caches)) {
            return;
        }
        int maxNum = getMaxNum(slot);
        if (caches.size() <= maxNum) {
            RunLog.d(TAG, "check oversize, slot: " + slot + " , from: " + from +
                " , current size: " + caches.size() + " , max size: " + maxNum + " , caches size is less than maxNum, do nothing");
            return;
        }

        // The trimming below relies on this order: the first entity seen per pid is that pid's
        // best, and the tail holds the worst.
        AdSorter.sort(caches);
        boolean atLeastOneEachPid = isAtLeastOneEachPid(slot);
        List<AdEntity<T>> needRemoveList = new ArrayList<>();
        if (atLeastOneEachPid) {
            // HashMap order makes targetList unsorted, but the leftover caches stay sorted for the
            // fill step.
            Map<String, AdEntity<T>> pidAdEntityMap = new HashMap<>(4);
            for (AdEntity<T> adEntity : caches) {
                String pid = adEntity.getPid();
                if (pidAdEntityMap.containsKey(pid)) {
                    continue;
                }
                pidAdEntityMap.put(pid, adEntity);
            }
            RunLog.d(TAG, "check oversize, slot: " + slot + " , from: " + from + " , total count: " + caches.size() +
                " , pid optimal ad count: " + pidAdEntityMap.size() + " , pids: " + pidAdEntityMap.keySet() + " , max num: " + maxNum);
            List<AdEntity<T>> targetList = new ArrayList<>(pidAdEntityMap.values());
            caches.removeAll(targetList);
            // When the slot has at least maxNum pids no fill happens, so one entity per pid stays
            // even if that exceeds maxNum.
            if (targetList.size() < maxNum) {
                List<AdEntity<T>> removeList = new ArrayList<>();
                for (int i = 0; i < caches.size(); i++) {
                    targetList.add(caches.get(i));
                    removeList.add(caches.get(i));
                    if (targetList.size() >= maxNum) {
                        break;
                    }
                }
                caches.removeAll(removeList);
            }
            needRemoveList.addAll(caches);
            caches = targetList;
        } else {
            while (caches.size() > maxNum) {
                needRemoveList.add(caches.remove(caches.size() - 1));
            }
        }

        if (!CollectionUtils.isEmpty(needRemoveList)) {
            Map<String, Integer> pidCacheSizeMap = new HashMap<>(4);
            for (AdEntity<T> adEntity : needRemoveList) {
                // Removed entities get the same state as in the expiry purge: cache state -1 and
                // removed true.
                pidAdCache.removeAd(adEntity);
                adEntity.setCacheState(-1);
                adEntity.setRemoved(true);
                Integer value = pidCacheSizeMap.get(adEntity.getPid());
                if (value == null) {
                    value = 0;
                } else {
                    value += 1;
                }
                pidCacheSizeMap.put(adEntity.getPid(), value);
            }
            RunLog.d(TAG, "check oversize, slot: " + slot + " , from: " + from + " , remove size: " + needRemoveList.size() +
                " , left size: " + caches.size() + " , remove count detail: " + pidCacheSizeMap + " , max num: " + maxNum +
                " , at least one each pid: " + atLeastOneEachPid);
            CacheReporter.reportOversizeRemove(3, needRemoveList, maxNum);
        }
    }

    /**
     * Per-slot server config, default 1, so the keep-one-per-pid rule is on unless the config sets
     * another value.
     */
    private boolean isAtLeastOneEachPid(String slot) {
        return AdContextHolder.getAdContext().getServerConfig().getInt(slot, "at_least_one_each_pid", 1) == 1;
    }

    /**
     * The pid must belong to the slot; a forced purge then precedes a destructive take of up to
     * size ads.
     */
    @Override
    public synchronized List<T> pollAdsByPid(AdTask task, String pid, Integer size) {
        if (!isPidInSlot(task.getSlotKey(), pid)) {
            RunLog.d(TAG, "poll ad by pid, slot: " + task.getSlotKey() + " no contain pid: " + pid);
            return Collections.emptyList();
        }
        removePidExpiredAds(pid, 1, true);
        List<T> polls = pidAdCache.pollAds(pid, size);
        RunLog.d(TAG, "poll ad by pid, slot: " + task.getSlotKey() + " ,pid: " + pid + " , return size: " + polls.size());
        return polls;
    }

    /**
     * Groups entities by pid and purges each pid (throttled) before checking slot membership, so
     * pids outside the slot still get purged but are not cached. One oversize check for the slot
     * follows.
     */
    @Override
    public synchronized List<AdEntity<T>> cacheAdsByPid(AdTask task, List<AdEntity<T>> adEntities) {
        if (CollectionUtils.isEmpty(adEntities)) {
            RunLog.d(TAG, "cache ad by pid, slot: " + task.getSlotKey() + " , list is empty");
            return Collections.emptyList();
        }
        Map<String, List<AdEntity<T>>> entityMap = AdEntityConverter.groupByPid(adEntities);
        if (CollectionUtils.isEmptyMap(entityMap)) {
            RunLog.d(TAG, "cache ad by pid, slot: " + task.getSlotKey() + " , map is empty");
            return Collections.emptyList();
        }
        List<AdEntity<T>> addList = new ArrayList<>();
        for (Map.Entry<String, List<AdEntity<T>>> entry : entityMap.entrySet()) {
            String key = entry.getKey();
            removePidExpiredAds(key, 2, false);
            List<AdEntity<T>> list = entry.getValue();
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            if (!isPidInSlot(task.getSlotKey(), key)) {
                continue;
            }
            RunLog.d(TAG, "cache ad by pid, slot: " + task.getSlotKey() + " , pid: " + key + " , cache size: " + list.size());
            pidAdCache.cacheAds(list);
        }
        RunLog.d(TAG, "cache ad by pid complete, slot: " + task.getSlotKey() + " , trigger check oversize");
        checkOversize(task.getSlotKey(), "cache_by_pid");
        return addList;
    }

    /**
     * Returns the best-ranked entity for the pid without removing it, or null when the pid is not
     * in the slot or nothing is cached.
     */
    @Override
    public synchronized AdEntity<T> getAdByPid(AdTask task, String pid) {
        if (!isPidInSlot(task.getSlotKey(), pid)) {
            RunLog.d(TAG, "get ad entity by pid, slot: " + task.getSlotKey() + " no contain pid: " + pid);
            return null;
        }
        removePidExpiredAds(pid, 3, false);
        List<AdEntity<T>> ads = pidAdCache.getCachedAdsByPid(pid, 1, null);

        AdEntity<T> adEntity = null;
        if (!ads.isEmpty()) {
            adEntity = ads.get(0);
        }
        if (adEntity != null) {
            RunLog.d(TAG, "get ad entity by pid, slot: " + task.getSlotKey() + " , pid: " + pid + " , found ad entity");
        }
        return adEntity;
    }

    /**
     * Returns every cached entity for the pid in sorted order without removing them; a throttled
     * purge can leave invalid entities in the result.
     */
    @Override
    public synchronized List<AdEntity<T>> getAdListByPid(AdTask task, String pid) {
        if (!isPidInSlot(task.getSlotKey(), pid)) {
            RunLog.d(TAG, "get ad entity list by pid, slot: " + task.getSlotKey() + " no contain pid: " + pid);
            return Collections.emptyList();
        }
        removePidExpiredAds(pid, 3, false);
        List<AdEntity<T>> caches = pidAdCache.getCachedAdsByPid(pid, null, null);
        RunLog.d(TAG, "get ad entity by pid, slot: " + task.getSlotKey() + " , pid: " + pid + " , return size: " + caches.size());
        return caches;
    }

    /**
     * Shortfall between targetNum and the current count, floored at 0. Example: target 5 with 3
     * cached gives 2; with 7 cached gives 0.
     */
    @Override
    public synchronized int getNeedIncNum(AdTask task, String pid, int targetNum) {
        if (!isPidInSlot(task.getSlotKey(), pid)) {
            RunLog.d(TAG, "get need inc num, slot: " + task.getSlotKey() + " no contain pid: " + pid);
            return 0;
        }
        removePidExpiredAds(pid, 4, false);
        int cacheSize = pidAdCache.countAds(pid);
        int result = 0;
        if (targetNum - cacheSize >= 0) {
            result = targetNum - cacheSize;
        }
        RunLog.d(TAG, "get need inc num, slot: " + task.getSlotKey() + " , pid: " + pid + " , result: " + result);
        return result;
    }

    /**
     * Takes up to eachPidFetchNum entities per pid without removing them; the result is not
     * re-sorted or checked for validity and follows the pid set's iteration order.
     */
    @Override
    public synchronized List<AdEntity<T>> getCacheInfoFromEachPid(String slot, int eachPidFetchNum, List<String> blackList) {
        if (eachPidFetchNum <= 0) {
            return Collections.emptyList();
        }
        Set<String> pids = SlotPidRegistry.getPidsBySlot(slot);
        if (CollectionUtils.isEmpty(pids)) {
            RunLog.d(TAG, "get cache info from each pid, slot: " + slot + " no contain pid");
            return Collections.emptyList();
        }
        RunLog.d(TAG, "get cache info from each pid start, slot: " + slot + " , each pid size: " + eachPidFetchNum);
        List<AdEntity<T>> result = new ArrayList<>();
        for (String pid : pids) {
            List<AdEntity<T>> list = pidAdCache.getCachedAdsByPid(pid, eachPidFetchNum, blackList);
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            RunLog.d(TAG, "get cache info from each pid, slot: " + slot + " , pid: " + pid + " , find size: " + list.size() +
                " , target size: " + eachPidFetchNum);
            result.addAll(list);
        }
        RunLog.d(TAG, "get cache info from each pid, slot: " + slot + " , total size: " + result.size());
        return result;
    }

    /**
     * False for an empty cache; true only when every cached entity fails isValid.
     */
    @Override
    public synchronized boolean isAllInvalid(String pid) {
        List<AdEntity<T>> adEntities = pidAdCache.getCachedAdsByPid(pid, null, null);
        if (adEntities.isEmpty()) {
            return false;
        }
        int size = adEntities.size();
        int invalidSize = 0;
        for (AdEntity<T> adEntity : adEntities) {
            if (isValid(adEntity)) {
                continue;
            }
            invalidSize++;
        }
        return invalidSize >= size;
    }

    /**
     * An entity counts only if its pid belongs to the task's slot and an equal entity is cached
     * under that pid.
     */
    @Override
    public synchronized boolean containsAd(AdTask task, AdEntity<T> adEntity) {
        if (!isPidInSlot(task.getSlotKey(), adEntity.getPid())) {
            RunLog.d(TAG, "contains, slot: " + task.getSlotKey() + " no contain pid: " + adEntity.getPid());
            return false;
        }
        boolean result = pidAdCache.contains(adEntity);
        RunLog.d(TAG, "contains, slot: " + task.getSlotKey() +
            " , adnId: " + adEntity.getAdnId() +
            " , pid: " + adEntity.getPid() +
            " , adId: " + adEntity.getAdId() +
            " , contains: " + result);
        return result;
    }

    /**
     * An empty pid, or a slot without registered pids, gives false.
     */
    private synchronized boolean isPidInSlot(String slot, String targetPid) {
        if (StringUtils.isEmpty(targetPid)) {
            return false;
        }

        Set<String> pids = SlotPidRegistry.getPidsBySlot(slot);
        if (CollectionUtils.isEmpty(pids)) {
            return false;
        }

        return pids.contains(targetPid);
    }

}
