package com.meltezo.base.sdk.ad.config;

/**
 * desription 一次广告请求的参数
 */
public class BaseAdRequestConfig {
    /**
     * Defaults to false and is logged with every exposure hit.
     */
    private boolean pickAfterSkipAd;

    public void setPickAfterSkipAd(boolean pickAfterSkipAd) {
        this.pickAfterSkipAd = pickAfterSkipAd;
    }

    public boolean isPickAfterSkipAd() {
        return pickAfterSkipAd;
    }
}
