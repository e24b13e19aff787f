package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnBase;
import com.elravo.sdk.business.engine.AdListener;
import com.elravo.sdk.business.engine.AdTask;

/**
 * The adapter of a rewarded ad; its ADN answers the reward queries.
 */
public class RewardAdapter extends AdAdapter {

    private final AdnBase<?> mAdn;

    public RewardAdapter(AdnProduct adnProduct, AdnBase<?> adn, AdTask adTask) {
        // Holds no ad object, so AdEntityConverter.createEntity returns null for it and it is
        // never cached.
        super(adnProduct, adn.getAdnInfo(), adTask, null);
        mAdn = adn;
    }

    public AdnBase<?> getAdn() {
        return mAdn;
    }

    public void onRewarded() {
        AdListener listener = getAdTask().getAdListener();
        if (listener != null) {
            // A null listener means the reward goes unreported here.
            listener.onRewarded(this);
        }
    }
}
