package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;

/**
 * The download card of style 17.
 */
public class RewardDownloadBean extends RewardVideoBean2 {

    public RewardDownloadBean(HCRequestParams request, RewardVideoAd ad) {
        super(request, ad);
    }

    @Override
    protected String getAdType() {
        return "17";
    }
}
