package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;

/**
 * What the landing-page reward needs: the page, its timings and the script that trims it.
 */
public class RewardVideoLandingBean {

    public final HCRequestParams adSlot;
    public final RewardVideoAd ad;
    /**
     * Plain fields with no defaults: they stay zero, null or false until set by whoever builds
     * this bean.
     */
    public long rewardLeadTime;
    public long rewardLeadDuration;
    public int cplHeight;
    public String jsCode;
    public Listener listener;
    public String landingUrl;
    public String landingUrlScheme;
    public String landingUrlHost;
    public boolean enabled;
    public String landingTitle;

    public RewardVideoLandingBean(HCRequestParams adSlot, RewardVideoAd ad) {
        this.adSlot = adSlot;
        this.ad = ad;
    }

    /**
     * Declares no methods.
     */
    public interface Listener {
    }
}
