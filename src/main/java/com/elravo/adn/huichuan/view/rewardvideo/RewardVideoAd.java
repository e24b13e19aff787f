package com.elravo.adn.huichuan.view.rewardvideo;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.data.HCAd;

/**
 * A loaded HC reward-video ad with the request it was loaded for.
 */
public class RewardVideoAd {

    public final HCRequestParams adSlot;
    public final HCAd ad;

    public RewardVideoAd(HCRequestParams adSlot, HCAd ad) {
        this.adSlot = adSlot;
        this.ad = ad;
    }
}
