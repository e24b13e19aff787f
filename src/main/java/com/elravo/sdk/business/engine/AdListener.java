package com.elravo.sdk.business.engine;

import com.elravo.api.IRewardsQueryCallback;
import com.elravo.sdk.business.adn.adapter.AdAdapter;

/**
 * The slot's listener, handed in with the task: it hears each ad's show, click, dismiss and
 * reward, and the answer of a reward query.
 */
public interface AdListener extends IRewardsQueryCallback {

    void onAdShow(AdAdapter adapter);

    void onAdClick(AdAdapter adapter);

    void onAdDismiss(AdAdapter adapter);

    void onRewarded(AdAdapter adapter);
}
