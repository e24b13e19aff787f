package com.elravo.sdk.business.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the SDK's ad cache.
 */
public class CacheManager {

    /**
     * One cache for the whole process, reached through the singleton; the 10 is passed to
     * UnionAdCache's constructor.
     */
    private final UnionAdCache<Object> mUnionAdCache = new UnionAdCache<>(10);

    /**
     * The holder class defers creating the instance until getInstance is first called, and JVM
     * class initialization makes that creation thread-safe.
     */
    private static final class SingletonHolder {
        private static final CacheManager INSTANCE = new CacheManager();
    }

    public static CacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public UnionAdCache<Object> getUnionAdCache() {
        return mUnionAdCache;
    }

    /**
     * A copy of the slot's valid cached entities of the pid, or of all its pids when pid is empty.
     */
    public List<AdEntity> getEntities(String slot, String pid) {
        // The list is copied, so callers may change it without changing what the cache handed
        // back.
        return new ArrayList<AdEntity>(mUnionAdCache.getAdsBySlotAndPid(slot, pid, null));
    }
}
