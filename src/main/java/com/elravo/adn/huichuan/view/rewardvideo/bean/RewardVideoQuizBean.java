package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;

/**
 * The quiz card shown with switch 10 on a landing-page ad.
 */
public class RewardVideoQuizBean extends RewardVideoBean2 {

    public RewardVideoQuizBean(HCRequestParams request, RewardVideoAd ad) {
        super(request, ad);
    }

    @Override
    protected String getAdType() {
        return "10";
    }
}
