package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.ad.AdExtras;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdTask;

/**
 * One loaded ad of one ADN, handed to the task that requested it.
 */
public class AdAdapter {

    private final AdnProduct mAdnProduct;
    private final AdnInfo mAdnInfo;
    private final AdTask mAdTask;
    private final Object mAd;
    private final AdExtras mAdExtras = new AdExtras();

    public AdAdapter(AdnProduct adnProduct, AdnInfo adnInfo, AdTask adTask, Object ad) {
        mAdnProduct = adnProduct;
        mAdnInfo = adnInfo;
        mAdTask = adTask;
        mAd = ad;
    }

    /**
     * How long a loaded ad of this ADN stays usable, in ms: the slot's ad_cache_expire_time in
     * seconds, 30 minutes by default.
     */
    public static long getExpireDuration(ServerConfig config, AdnInfo adnInfo) {
        return config.getInt(adnInfo.getSlotKey(), "ad_cache_expire_time", 1800) * 1000L;
    }

    public AdTask getAdTask() {
        return mAdTask;
    }

    public AdnInfo getAdnInfo() {
        return mAdnInfo;
    }

    public AdnProduct getAdnProduct() {
        return mAdnProduct;
    }

    public AdExtras getAdExtras() {
        return mAdExtras;
    }

    public Object getAd() {
        return mAd;
    }

    public boolean isDownloadAd() {
        return "download".equals(mAdnProduct.getInteractType());
    }
}
