package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;

/**
 * The landing-page browsing reward (switch 13).
 */
public class RewardVideoBrowserBean extends RewardComponentBean {

    public RewardVideoBrowserBean(HCRequestParams request, RewardVideoAd ad) {
        super(request, ad);
    }

    @Override
    protected String getAdType() {
        // No onBindAd override, so only the shared base fields are set.
        return "13";
    }
}
