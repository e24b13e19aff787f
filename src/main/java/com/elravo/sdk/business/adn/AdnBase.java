package com.elravo.sdk.business.adn;

import android.app.Activity;
import android.content.Context;

import com.elravo.api.AdError;
import com.elravo.api.IRewardsQueryCallback;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdExtras;
import com.elravo.sdk.business.ad.AdLifecycleRegistry;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.adn.adapter.VideoAdapter;
import com.elravo.sdk.business.adn.data.AdnDataListener;
import com.elravo.sdk.business.cache.AdEntity;
import com.elravo.sdk.business.cache.BaseAdCache;
import com.elravo.sdk.business.cache.CacheManager;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdListener;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.common.model.AdEvent;
import com.elravo.sdk.ruleengine.data.RuleEngineDataManager;
import com.elravo.sdk.service.AdStructCallback;
import com.elravo.sdk.stats.AutoTestLogger;
import com.elravo.sdk.stats.wa.WaStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One ADN's part in a slot's task. An ADN module extends one of the bases (native, reward,
 * splash); each product it makes gets an adapter, the latest being currentAdapter.
 */
public abstract class AdnBase<T> {

    protected final AdTask mAdTask;
    protected final AdnInfo mAdnInfo;
    protected final List<AdAdapter> mAdapters = new ArrayList<>();
    protected AdAdapter currentAdapter;

    protected AdnBase(AdnInfo adnInfo, AdTask adTask) {
        mAdnInfo = adnInfo;
        mAdTask = adTask;
        // Read once here; the ADN keeps this listener for its lifetime.
        mAdListener = adTask.getAdListener();
        // getActivity is overridable and runs from the constructor, so an override sees a
        // subclass's fields before they are set. Field initializers declared below have already
        // run.
        Activity activity = getActivity();
        // Falls back to the application context when no activity is in front.
        mContext = activity != null ? activity : AdEngine.getApplicationContext();
    }

    public AdnInfo getAdnInfo() {
        return mAdnInfo;
    }

    protected AdnProduct createBaseAdnProduct() {
        return new AdnProduct();
    }

    protected void processAdapter(AdAdapter adapter) {
    }

    protected void onAdnEvent(AdAdapter adAdapter, int eventType, Object data) {
        // Logs only the event type; data is not logged.
        RunLog.d("Noah-Adn", "[%s][%s] event %d", mAdTask.getSlotKey(), mAdnInfo.getPlacementId(), eventType);
    }

    /**
     * A closed ad is dismissed: the slot's listener hears it.
     */
    protected void handleAdClose(AdAdapter adapter) {
        // A null adapter is ignored.
        if (adapter != null) {
            adapter.notifyAdDismiss();
        }
    }

    protected void applyLoadAgent(AdnLoader.Agent<T> adnLoaderAgent) {
    }

    public void queryRewards(IRewardsQueryCallback callback) {
    }

    public void batchQueryRewards(Map<String, List<AdnInfo>> queryRequestMap, IRewardsQueryCallback callback) {
    }

    public void destroy(AdAdapter adapter) {
        // Marked destroyed before it is dropped, so anyone still holding it sees isDestroyed. A
        // null adapter leaves the list and currentAdapter as they were.
        if (adapter != null) {
            adapter.setDestroyed();
        }
        mAdapters.remove(adapter);
        if (currentAdapter == adapter) {
            currentAdapter = null;
        }
    }

    protected Context mContext;
    protected AdListener mAdListener;
    /** The ads of the latest load, which the adapters are made for. */
    protected final List<T> mAdList = new ArrayList<>();
    /** The latest ad an adapter was made for. */
    protected T mAdInstance;
    /** Whether the latest load's ads failed the check. */
    protected boolean mLoadFailed;
    /**
     * The shared union cache is cast to this ADN's ad type with no runtime check. A wrong T only
     * fails where an element is read as T.
     */
    @SuppressWarnings("unchecked")
    protected final BaseAdCache<T> mAdEntityManager = (BaseAdCache<T>) (BaseAdCache<?>) CacheManager.getInstance().getUnionAdCache();

    /**
     * The activity in front when the ADN was made, if any.
     */
    protected Activity getActivity() {
        return AdLifecycleRegistry.getInstance().getTopActivity();
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getSlotKey() {
        return mAdTask.getSlotKey();
    }

    protected AdEngine getAdContext() {
        return mAdTask.getAdContext();
    }

    protected void logDebug(String msg) {
        RunLog.d("Noah-Adn", "[%s][%s] %s", getSlotKey(), mAdnInfo.getPlacementId(), msg);
    }

    /**
     * An ADN's load succeeded: the ads are checked, then get their adapters, which the rule
     * engine and the slot's listener hear; ads that fail the check fail the load.
     */
    protected void onAdLoaded(List<T> adList) {
        AdError error = validateAds(adList);
        // On failure mAdList, mAdapters and mAdInstance keep the earlier load's contents, and the
        // rule engine hears nothing.
        mLoadFailed = error != null;
        if (mLoadFailed) {
            RunLog.w("Noah-Adn", "[%s][%s] load failed: %s", getSlotKey(), mAdnInfo.getPlacementId(), error);
            if (mAdListener != null) {
                mAdListener.onAdError(mAdnInfo, error);
            }
            return;
        }
        // Copied, so later changes to the caller's list do not reach the adapters' source.
        mAdList.clear();
        mAdList.addAll(adList);
        generateAdapters(mAdList);
        // The rule engine and the listener each get their own copy, so later changes to mAdapters
        // do not reach them.
        RuleEngineDataManager.getInstance().onAdLoaded(mAdTask, new ArrayList<>(mAdapters));
        if (mAdListener != null) {
            mAdListener.onAdLoaded(mAdnInfo, new ArrayList<>(mAdapters));
        }
    }

    /**
     * Null when the loaded ads may be shown, else the error that fails the load.
     */
    protected AdError validateAds(List<T> adList) {
        return null;
    }

    /**
     * Makes one adapter per ad, in place of the earlier ones: its product carries the placement
     * and the ad's price above 0 (as eCPM), its extras come from buildExtras.
     */
    protected void generateAdapters(List<T> ads) {
        // Earlier adapters are dropped without setDestroyed.
        mAdapters.clear();
        for (T ad : ads) {
            AdnProduct product = createBaseAdnProduct();
            product.put(1049, mAdnInfo.getPlacementId());
            double price = getPrice(ad);
            // A price of 0 or less leaves 1083 unset, so the product is not CPM and its price
            // falls back to the 105 budget.
            if (price > 0) {
                product.put(1083, price);
            }
            // Every ADN gets a VideoAdapter here, whatever its base.
            AdAdapter adapter = new VideoAdapter(product, mAdnInfo, mAdTask, ad, buildExtras(ad));
            mAdapters.add(adapter);
            // After the loop both fields name the last ad. An empty list keeps their earlier
            // values while mAdapters is emptied.
            currentAdapter = adapter;
            mAdInstance = ad;
            processAdapter(adapter);
        }
    }

    /**
     * Ads taken from the cache got their adapters: the slot's listener hears them as loaded.
     */
    protected void onCacheAdsLoaded() {
        if (mAdListener != null) {
            // Reports mAdapters as they stand; unlike onAdLoaded, the rule engine is not told.
            mAdListener.onAdLoaded(mAdnInfo, new ArrayList<>(mAdapters));
        }
    }

    protected AdExtras buildExtras(T ad) {
        AdExtras adExtras = new AdExtras();
        // Key 1011 is the create type, 0 unless a subclass overrides getCreateType.
        adExtras.put(1011, getCreateType(ad));
        return adExtras;
    }

    protected int getCreateType(T ad) {
        return 0;
    }

    protected String getAdKey(T ad) {
        return null;
    }

    protected String getInd1(T ad) {
        return null;
    }

    protected String getInd2(T ad) {
        return null;
    }

    protected String getInd3(T ad) {
        return null;
    }

    protected double getPrice(T ad) {
        return 0;
    }

    protected boolean isReadyForShowImpl() {
        // True once any load made an adapter; a later failed load leaves it set.
        return mAdInstance != null;
    }

    protected void onDataReady(AdnDataListener<T> adnDataListener) {
    }

    protected void parseStructContent(AdStructCallback callback) {
    }

    protected void cleanFirstLoadStartStat() {
        logDebug("clean first load start");
    }

    /**
     * The ADN's SDK showed the ad: the slot hears it, and the show counts as an exposure.
     */
    protected void onAdapterShown(AdAdapter adapter) {
        if (adapter != null) {
            // The show is notified before the exposure.
            adapter.notifyAdShow();
            onAdapterExposed(adapter);
        }
    }

    protected void onAdapterClicked(AdAdapter adapter) {
        if (adapter != null) {
            adapter.notifyAdClick();
        }
    }

    protected void onAdapterExposed(AdAdapter adapter) {
    }

    /**
     * An ADN that keeps rerank losers turns them back into cache entities; by default none is kept.
     */
    public AdEntity<T> recycleRerankAd(AdAdapter adapter) {
        return null;
    }

    /**
     * An ADN that can reuse cached ads retries with them; by default there is none.
     */
    public void retryLoadAd() {
    }

    public void generateAdAdapterByAdEntity(AdEntity<T> adEntity) {
    }

    /**
     * Sends an event of the adapter's ad (type 1 video start, 4 end, 8 pause, 9 resume) to the
     * stats sink and the auto-test log.
     */
    protected void sendAdEvent(AdAdapter adapter, int type, Object data) {
        AdEvent event = new AdEvent("ad_event");
        event.putParam("slot_key", getSlotKey());
        event.putParam("adn_id", mAdnInfo.getAdnKey());
        event.putParam("pid", mAdnInfo.getPlacementId());
        // The adapter must be non-null; its product's ad id may be null.
        event.putParam("ad_id", adapter.getAdnProduct().getAdId());
        event.putParam("event_type", String.valueOf(type));
        if (data != null) {
            event.putParam("data", String.valueOf(data));
        }
        // The stats sink gets only the event type. Slot, ids and data go only to the auto-test
        // log.
        WaStats.onEvent(getAdContext(), event.getAction(), "event_type", String.valueOf(type));
        AutoTestLogger.reportAction(event);
    }
}
