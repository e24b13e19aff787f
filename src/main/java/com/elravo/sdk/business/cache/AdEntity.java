package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.config.server.AdnInfo;

/**
 * A loaded ad kept in the cache, with what it was loaded for. Equality is identity, so a state
 * change never moves an entity in a list or map.
 */
public class AdEntity<T> {

    private final T mAd;
    private final String mSlotKey;
    private final AdnInfo mAdnInfo;
    private final AdnProduct mAdnProduct;
    private final double mPrice;
    /**
     * Both times are absolute epoch ms.
     */
    private final long mCacheTimestamp;
    private final long mExpireTime;
    private final int mFrom;
    private int mCacheState;
    private boolean mRemoved;

    public AdEntity(T ad, String slotKey, AdnInfo adnInfo, AdnProduct adnProduct, long cacheTimestamp, long expireTime, int from) {
        mAd = ad;
        mSlotKey = slotKey;
        mAdnInfo = adnInfo;
        mAdnProduct = adnProduct;
        // The price is fixed at creation; later changes to the product do not move it.
        mPrice = adnProduct.getPrice();
        mCacheTimestamp = cacheTimestamp;
        mExpireTime = expireTime;
        mFrom = from;
    }

    public T getAd() {
        return mAd;
    }

    public String getSlotKey() {
        return mSlotKey;
    }

    public String getPid() {
        return mAdnInfo.getPlacementId();
    }

    public String getAdnId() {
        return String.valueOf(mAdnInfo.getAdnId());
    }

    public String getAdId() {
        return mAdnProduct.getAdId();
    }

    public double getPrice() {
        return mPrice;
    }

    public long getCacheTimestamp() {
        return mCacheTimestamp;
    }

    public long getExpireTime() {
        return mExpireTime;
    }

    public AdnInfo getAdnInfo() {
        return mAdnInfo;
    }

    public AdnProduct getAdnProduct() {
        return mAdnProduct;
    }

    public void setCacheState(int cacheState) {
        mCacheState = cacheState;
    }

    public void setRemoved(boolean removed) {
        mRemoved = removed;
    }

    /** Where the cached ad came from (the converter's source: 4 rerank recycle, 5 collected). */
    public int getCacheInfo() {
        return mFrom;
    }
}
