package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;

/**
 * The click-tips component of style 15.
 */
public class ClickTipsBean extends RewardComponentBean {

    public ClickTipsBean(HCRequestParams request, RewardVideoAd ad) {
        super(request, ad);
    }

    @Override
    protected String getAdType() {
        return "15";
    }

    // Set in onBindAd, which runs in the super constructor: no initializers.
    public boolean componentClickable;
    public long startTime;
    public long showDuration;
    public int countdownSeconds;
    public long clickCheckDelay;
    private boolean weakMode;
    private boolean serverWeakMode;

    @Override
    protected void onBindAd(HCRequestParams request, RewardVideoAd ad) {
        // Only a config value of exactly 1 counts as true; anything else disables the flag.
        componentClickable = getConfigInt("noah_hc_clicktipsclickable", 1) == 1;
        // Config values are in seconds, and multiplying by 1000L gives long milliseconds: the
        // default 5 becomes 5000 ms.
        startTime = getConfigInt("noah_hc_clicktipsstarttime", 5) * 1000L;
        showDuration = getConfigInt("noah_hc_clicktipsduration", 10) * 1000L;
        // Unlike the timings, this stays in seconds.
        countdownSeconds = getConfigInt("noah_hc_clicktipscountdown", 10);
        clickCheckDelay = getConfigInt("noah_hc_clicktipscheckdelay", 0) * 1000L;
        weakMode = getConfigInt("noah_hc_clicktipsweakmode", 0) == 1;
        serverWeakMode = getConfigInt("noah_hc_clicktipsserverweakmode", 0) == 1;
    }

    public boolean isWeakMode() {
        return weakMode;
    }

    public boolean isServerWeakMode() {
        return serverWeakMode;
    }

    public String getTitle() {
        // Null when the ad has no content.
        return adInfo.getTitle();
    }
}
