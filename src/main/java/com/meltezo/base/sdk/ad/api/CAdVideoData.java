package com.meltezo.base.sdk.ad.api;

import com.meltezo.base.sdk.ad.config.BaseAdRequestConfig;

/**
 * desription 一条已加载的广告
 */
public class CAdVideoData {
    private final BaseAdRequestConfig config;
    /**
     * Used as an index into the AdSdkUtils company table; 0 and out-of-range types map to "".
     */
    private final int adType;

    public CAdVideoData(BaseAdRequestConfig config, int adType) {
        this.config = config;
        this.adType = adType;
    }

    public BaseAdRequestConfig getConfig() {
        return config;
    }

    public int getAdType() {
        return adType;
    }
}
