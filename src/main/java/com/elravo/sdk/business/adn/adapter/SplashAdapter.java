package com.elravo.sdk.business.adn.adapter;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnBase;
import com.elravo.sdk.business.engine.AdTask;

/**
 * The adapter of a splash ad.
 */
public class SplashAdapter extends AdAdapter {

    public SplashAdapter(AdnProduct adnProduct, AdnBase<?> adn, AdTask adTask) {
        // Holds no ad object, so AdEntityConverter.createEntity gives null for it.
        super(adnProduct, adn.getAdnInfo(), adTask, null);
    }
}
