package com.meltezo.adv2.model.cache;

import com.meltezo.adv2.helper.ALog;

import java.util.Map;

/**
 * desription 广告缓存配置：广告位 -> 缓存条数
 */
public class AdCacheManagerV2 {
    private volatile Map<String, Integer> cacheConfig;

    private static final class InstanceHolder {
        private static final AdCacheManagerV2 instance = new AdCacheManagerV2();
    }

    public static AdCacheManagerV2 getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Without isReload, only the first config is kept and later ones are ignored. On a reload, a
     * null argument clears the config.
     */
    public void setCacheConfig(Map<String, Integer> cacheConfig, boolean isReload) {
        if (isReload || this.cacheConfig == null) {
            this.cacheConfig = cacheConfig;
        }
        ALog.d("adSdk **** AdCacheManagerV2 cacheConfig:" + this.cacheConfig);
    }
}
