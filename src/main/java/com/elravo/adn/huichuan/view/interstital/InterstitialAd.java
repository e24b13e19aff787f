package com.elravo.adn.huichuan.view.interstital;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.data.HCAd;

/**
 * A loaded HC interstitial ad with the request it was loaded for.
 */
public class InterstitialAd {

    /**
     * The references are final, but the request and ad they point to remain mutable.
     */
    public final HCRequestParams adSlot;
    public final HCAd ad;

    public InterstitialAd(HCRequestParams adSlot, HCAd ad) {
        this.adSlot = adSlot;
        this.ad = ad;
    }
}
