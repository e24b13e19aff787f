package com.elravo.sdk.business.ad;

/**
 * What the shake click needs to know of an ad.
 */
public class AdInfoParam {

    /**
     * The extras of the ad the shake click is for, fixed at construction.
     */
    public final AdExtras adExtras;

    public AdInfoParam(AdExtras adExtras) {
        this.adExtras = adExtras;
    }
}
