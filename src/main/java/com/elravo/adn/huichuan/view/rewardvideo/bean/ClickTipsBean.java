package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;

/**
 * The click-tips component of style 15.
 */
public class ClickTipsBean extends RewardVideoBean2 {

    public ClickTipsBean(HCRequestParams request, RewardVideoAd ad) {
        super(request, ad);
    }

    @Override
    protected String getAdType() {
        return "15";
    }
}
