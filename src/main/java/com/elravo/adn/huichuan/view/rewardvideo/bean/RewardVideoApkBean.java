package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;

/**
 * The app-install component of style 18.
 */
public class RewardVideoApkBean extends RewardComponentBean {

    public RewardVideoApkBean(HCRequestParams request, RewardVideoAd ad) {
        super(request, ad);
    }

    @Override
    protected String getAdType() {
        return "18";
    }

    // Set in onBindAd, which runs in the super constructor: no initializers.
    public int countDownTime;
    public long startTime;
    public boolean isAutoClose;

    @Override
    protected void onBindAd(HCRequestParams request, RewardVideoAd ad) {
        // The countdown stays in seconds, while startTime is converted to milliseconds.
        countDownTime = getConfigInt("noah_hc_apkcountdown", 5);
        startTime = getConfigInt("noah_hc_apkstarttime", 5) * 1000L;
    }

    /** The reward the slot promises for installing and opening the app. */
    public String getRewardText() {
        // The slot's raw noah_hc_rewardcount text; null when the request has no config.
        return adRequest.getRewardCount();
    }
}
