package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.service.AdContextHolder;

import java.util.List;

/**
 * An ad cache: adapters cached by slot, entities by pid. A slot holds at most getMaxNum valid ads.
 */
public abstract class BaseAdCache<T> {

    private final int mMaxSize;
    private float mRatio = 1f;

    public BaseAdCache(int maxSize) {
        // Used as the max for slots without ad_cache_max_num.
        mMaxSize = maxSize;
    }

    /**
     * An entity is valid while it holds an ad and has not expired.
     */
    public boolean isValid(AdEntity<?> entity) {
        // Strictly before the expire time; at exactly getExpireTime the entity is invalid. A null
        // entity is invalid.
        return entity != null && entity.getAd() != null && System.currentTimeMillis() < entity.getExpireTime();
    }

    /**
     * The slot's ad_cache_max_num (the cache's max size by default), scaled by the current ratio.
     */
    public int getMaxNum(String slot) {
        // The cast truncates. For example, 5 * 0.5 = 2.5 gives 2. The ratio applies to every slot.
        return (int) (AdContextHolder.getAdContext().getServerConfig().getInt(slot, "ad_cache_max_num", mMaxSize) * mRatio);
    }

    public void onMaxSizeChanged(float ratio) {
        mRatio = ratio;
    }

    public abstract List<AdAdapter> pollAdsBySlot(AdTask task, Integer size);

    public abstract void onRefresh(int type);

    public abstract List<AdEntity<T>> getAdsBySlot(String slot, Integer size, List<String> blackList);

    public abstract List<AdEntity<T>> getAdsBySlotAndPid(String slot, String pid, Integer size);

    public abstract void cacheAdsBySlot(List<AdAdapter> adAdapters, int from);

    public abstract List<T> pollAdsByPid(AdTask task, String pid, Integer size);

    public abstract List<AdEntity<T>> cacheAdsByPid(AdTask task, List<AdEntity<T>> adEntities);

    public abstract AdEntity<T> getAdByPid(AdTask task, String pid);

    public abstract List<AdEntity<T>> getAdListByPid(AdTask task, String pid);

    public abstract int getNeedIncNum(AdTask task, String pid, int targetNum);

    public abstract List<AdEntity<T>> getCacheInfoFromEachPid(String slot, int eachPidFetchNum, List<String> blackList);

    public abstract boolean isAllInvalid(String pid);

    public abstract boolean containsAd(AdTask task, AdEntity<T> adEntity);
}
