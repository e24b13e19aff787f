package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.ad.AdExtras;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdListener;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.ruleengine.data.RuleEngineDataManager;
import com.elravo.sdk.service.DownloadToastHelper;

/**
 * One loaded ad of one ADN, handed to the task that requested it.
 */
public class AdAdapter {

    private final AdnProduct mAdnProduct;
    private final AdnInfo mAdnInfo;
    private final AdTask mAdTask;
    private final Object mAd;
    private final AdExtras mAdExtras;

    public AdAdapter(AdnProduct adnProduct, AdnInfo adnInfo, AdTask adTask, Object ad) {
        this(adnProduct, adnInfo, adTask, ad, new AdExtras());
    }

    public AdAdapter(AdnProduct adnProduct, AdnInfo adnInfo, AdTask adTask, Object ad, AdExtras adExtras) {
        mAdnProduct = adnProduct;
        // Writes the ADN id into the product, so a product shared by two adapters, as toAdapter
        // does with the entity's product, carries the latest one's id.
        mAdnProduct.setAdnId(adnInfo.getAdnId());
        mAdnInfo = adnInfo;
        mAdTask = adTask;
        mAd = ad;
        mAdExtras = adExtras;
    }

    /**
     * How long a loaded ad of this ADN stays usable, in ms: the slot's ad_cache_expire_time in
     * seconds, 30 minutes by default.
     */
    public static long getExpireDuration(ServerConfig config, AdnInfo adnInfo) {
        // The multiply runs in long. For example, 600 s gives 600000 ms, and the default 1800
        // gives 1800000 ms.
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
        // A missing interact type counts as not a download.
        return "download".equals(mAdnProduct.getInteractType());
    }

    public void notifyAdShow() {
        // The rule engine hears before the listener, which may be null.
        RuleEngineDataManager.getInstance().onAdShow(this);
        AdListener listener = mAdTask.getAdListener();
        if (listener != null) {
            listener.onAdShow(this);
        }
    }

    public void notifyAdClick() {
        RuleEngineDataManager.getInstance().onAdClick(this);
        // The download toast comes before the listener hears the click.
        DownloadToastHelper.showDownloadToastFor(this);
        AdListener listener = mAdTask.getAdListener();
        if (listener != null) {
            listener.onAdClick(this);
        }
    }

    public void notifyAdDismiss() {
        AdListener listener = mAdTask.getAdListener();
        if (listener != null) {
            listener.onAdDismiss(this);
        }
    }

    /**
     * Both flags are only ever set; nothing here clears them.
     */
    private boolean mDestroyed;
    private boolean mMediaBound;

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void setDestroyed() {
        mDestroyed = true;
    }

    public boolean isMediaBound() {
        return mMediaBound;
    }

    public void setMediaBound() {
        mMediaBound = true;
    }

    private int mClickArea;
    private int mClickType;

    /**
     * Records a click the SDK makes itself (clickType 4 = shake); the tap it makes on the
     * registered views brings the click.
     */
    public void triggerClick(int area, int clickType) {
        // Only stored here; the click notice itself comes through notifyAdClick.
        mClickArea = area;
        mClickType = clickType;
    }
}
