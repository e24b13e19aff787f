package com.meltezo.adv2.model.cache;

import com.meltezo.adv2.helper.ALog;

import java.util.Map;

/**
 * desription 广告缓存配置：广告位 -> 缓存条数
 */
public class SplashAdCacheManager {
    private volatile Map<String, Integer> cacheConfig;

    private static final class InstanceHolder {
        private static final SplashAdCacheManager instance = new SplashAdCacheManager();
    }

    public static SplashAdCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each call overwrites the config; a null map is stored and logged as null.
     */
    public void setCacheConfig(Map<String, Integer> cacheConfig) {
        this.cacheConfig = cacheConfig;
        ALog.d("adSdk **** SplashAdCacheManager cacheConfig:" + this.cacheConfig);
    }
}
