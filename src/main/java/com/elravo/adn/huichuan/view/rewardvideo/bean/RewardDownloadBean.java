package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;

/**
 * The download card of style 17.
 */
public class RewardDownloadBean extends RewardComponentBean {

    public RewardDownloadBean(HCRequestParams request, RewardVideoAd ad) {
        super(request, ad);
    }

    @Override
    protected String getAdType() {
        return "17";
    }

    // Set in onBindAd, which runs in the super constructor: no initializers.
    public boolean clickable;
    public long startTime;
    public long duration;
    private boolean normalMode;

    @Override
    protected void onBindAd(HCRequestParams request, RewardVideoAd ad) {
        // Only a config value of exactly 1 counts as true.
        clickable = getConfigInt("noah_hc_downloadclickable", 1) == 1;
        // Seconds in config become milliseconds: the default 5 gives 5000, and 10 gives 10000.
        startTime = getConfigInt("noah_hc_downloadstarttime", 5) * 1000L;
        duration = getConfigInt("noah_hc_downloadduration", 10) * 1000L;
        // Off unless the config sets exactly 1.
        normalMode = getConfigInt("noah_hc_downloadnormalmode", 0) == 1;
    }

    public boolean isNormalMode() {
        return normalMode;
    }
}
