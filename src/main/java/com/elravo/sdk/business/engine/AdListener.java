package com.elravo.sdk.business.engine;

import com.elravo.api.AdError;
import com.elravo.api.IRewardsQueryCallback;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.cache.AdEntity;
import com.elravo.sdk.business.config.server.AdnInfo;

import java.util.List;
import java.util.Map;

/**
 * The slot's listener, handed in with the task: it hears each ad's show, click, dismiss and
 * reward, and the answer of a reward query.
 */
public interface AdListener extends IRewardsQueryCallback {

    /**
     * Each callback gets the adapter of the ad concerned; the load events have empty defaults, so
     * only these four must be implemented.
     */
    void onAdShow(AdAdapter adapter);

    void onAdClick(AdAdapter adapter);

    void onAdDismiss(AdAdapter adapter);

    /**
     * Reward query answers arrive separately, through IRewardsQueryCallback.
     */
    void onRewarded(AdAdapter adapter);

    /**
     * An ADN's load gave these adapters.
     */
    default void onAdLoaded(AdnInfo adnInfo, List<AdAdapter> adapters) {
    }

    /**
     * An ADN's load failed.
     */
    default void onAdError(AdnInfo adnInfo, AdError error) {
    }

    /**
     * A native ADN's loaded ads as cache entities, for the slot to keep.
     */
    default <T> void onAdCollection(AdTask task, AdnInfo adnInfo, Map<AdAdapter, AdEntity<T>> entities) {
    }
}
