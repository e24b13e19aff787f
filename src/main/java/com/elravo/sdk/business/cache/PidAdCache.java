/*
 * Keeps cached ad entities in one list per pid and hands them out either by removing them from the
 * cache (takeAdsByPid, pollAds) or by copying references and leaving them cached
 * (getCachedAdsByPid). cacheAds appends new entities for a single pid, skips ones already present
 * and re-sorts the list with AdSorter, so the removing methods take from the sorted head. Every
 * method except countAds is synchronized on the instance that owns the shared map.
 */
package com.elravo.sdk.business.cache;

import android.text.TextUtils;

import com.elravo.baseutil.CollectionUtils;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.fetchad.ssp.AdSorter;
import com.elravo.sdk.util.AssertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PidAdCache<T> {

    /**
     * key 为 pid
     */
    private final Map<String, List<AdEntity<T>>> adsByPid;

    public PidAdCache() {
        adsByPid = new HashMap<>();
    }

    /**
     * 根据 pid 取出缓存广告，取出的广告直接从缓存中移除
     *
     * @param pid      目标 adn pid
     * @param needSize 目标 size，若为 null，则取所有
     * @return 缓存广告列表
     */
    public synchronized List<AdEntity<T>> takeAdsByPid(String pid, Integer needSize) {
        // A null needSize means take everything; zero or negative returns an immutable empty list,
        // while an unknown or empty pid returns a new mutable one.
        if (needSize != null && needSize <= 0) {
            return Collections.emptyList();
        }
        List<AdEntity<T>> returnList = new ArrayList<>();
        List<AdEntity<T>> list = adsByPid.get(pid);
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        // Worked example: 5 cached ads with needSize 3 gives fetchCount 3; needSize 8 gives 5.
        int fetchCount = list.size();
        if (needSize != null) {
            fetchCount = Math.min(needSize, fetchCount);
        }
        for (int i = 0; i < fetchCount; i++) {
            // Removing index 0 each time takes from the head, which cacheAds keeps in AdSorter
            // order, so the best-ranked ads leave first.
            returnList.add(list.remove(0));
        }
        return returnList;
    }


    /**
     * Same removal rules as takeAdsByPid, but returns the wrapped ads from getAd instead of the
     * entities; the nested call re-enters the same monitor.
     */
    public synchronized List<T> pollAds(String pid, Integer needSize) {
        List<AdEntity<T>> adEntities = takeAdsByPid(pid, needSize);
        List<T> returnList = new ArrayList<>();
        for (AdEntity<T> adEntity : adEntities) {
            returnList.add(adEntity.getAd());
        }
        return returnList;
    }

    public synchronized void cacheAds(List<AdEntity<T>> adEntities) {
        if (CollectionUtils.isEmpty(adEntities)) {
            return;
        }
        // The first entity's pid picks the target list; entities with another pid are reported
        // through AssertUtils.fail and skipped if that call returns.
        String pid = adEntities.get(0).getPid();
        List<AdEntity<T>> list = adsByPid.get(pid);
        if (list == null) {
            list = new ArrayList<>();
            // The list is registered even if every entity is later skipped, so an empty list can
            // stay in the map.
            adsByPid.put(pid, list);
        }
        for (AdEntity<T> adEntity : adEntities) {
            if (!TextUtils.equals(pid, adEntity.getPid())) {
                AssertUtils.fail("diff pid: " + pid + " , entity pid: " + adEntity.getPid());
                continue;
            }
            // Entities already present by equals are neither re-added nor have their state reset.
            if (!list.contains(adEntity)) {
                adEntity.setRemoved(false);
                adEntity.setCacheState(3);
                list.add(adEntity);
                RunLog.d("union_cache_impl", "cache ad, slot: " + adEntity.getSlotKey() + " ,pid = " + adEntity.getPid());
            }
        }
        // The whole list is re-sorted after each batch so the head stays the best-ranked entity.
        AdSorter.sort(list);
        RunLog.d("union_cache_impl", "cacheAd: pid = " + pid + " , total cache size = " + list.size());
    }

    /**
     * Read-only scan that returns a new list and leaves entities cached. The blacklist is matched
     * against the adnId in string form, and blacklisted entities do not count toward needSize.
     * Example: cache [a(adn 1), b(adn 2), c(adn 1)], blackList ["2"], needSize 2 returns [a, c].
     */
    public synchronized List<AdEntity<T>> getCachedAdsByPid(String pid, Integer needSize, List<String> blackList) {
        if (CollectionUtils.isEmptyMap(adsByPid)) {
            return Collections.emptyList();
        }
        if (needSize != null && needSize <= 0) {
            return Collections.emptyList();
        }
        List<AdEntity<T>> caches = adsByPid.get(pid);
        if (CollectionUtils.isEmpty(caches)) {
            return Collections.emptyList();
        }
        List<AdEntity<T>> returnList = new ArrayList<>();
        for (AdEntity adEntity : caches) {
            if (returnList.contains(adEntity)) {
                continue;
            }
            if (!CollectionUtils.isEmpty(blackList) && blackList.contains("" + adEntity.getAdnId())) {
                RunLog.d("union_cache_impl", "get cache info by pid, slot: " + adEntity.getSlotKey() + " , pid: " + pid +
                    " , adnId: " + adEntity.getAdnId() + " , is in black list");
                continue;
            }
            returnList.add(adEntity);
            if (needSize != null && returnList.size() >= needSize) {
                break;
            }
        }
        return returnList;
    }

    /**
     * Looks the list up by the entity's own pid and removes the first equal element; false when
     * the pid has no entities.
     */
    public synchronized boolean removeAd(AdEntity<T> adEntity) {
        List<AdEntity<T>> list = adsByPid.get(adEntity.getPid());
        if (!CollectionUtils.isEmpty(list)) {
            return list.remove(adEntity);
        }
        return false;
    }

    public synchronized boolean contains(AdEntity<T> adEntity) {
        List<AdEntity<T>> list = adsByPid.get(adEntity.getPid());
        if (list != null) {
            return list.contains(adEntity);
        }
        return false;
    }

    /**
     * Not synchronized, so it reads the map without holding the lock the other methods use.
     */
    public int countAds(String pid) {
        List<AdEntity<T>> caches = adsByPid.get(pid);
        if (caches != null) {
            return caches.size();
        }
        return 0;
    }
}
