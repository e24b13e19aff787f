package com.elravo.adn.huichuan.view.rewardvideo;

import android.text.TextUtils;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.data.HCAd;
import com.elravo.adn.huichuan.utils.HCAdUtils;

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

    public String getTitle() {
        return ad.ad_content == null ? null : ad.ad_content.title;
    }

    public String getLandingPageUrl() {
        return ad.ad_content == null ? null : ad.ad_content.url;
    }

    public boolean isDownloadAction() {
        // Exact, case-sensitive match; a null ad_action is neither download nor browser.
        return "download".equals(ad.ad_action);
    }

    public boolean isBrowserAd() {
        return "browser".equals(ad.ad_action);
    }

    /**
     * Depends only on the ad having a landing URL, not on the slot's noah_hc_rewardlanding config.
     */
    public boolean isLandingRewardEnabled() {
        return !TextUtils.isEmpty(getLandingPageUrl());
    }

    /**
     * Requires the download action and a non-empty download URL.
     */
    public boolean isDownloadable() {
        return HCAdUtils.isApkAd(this);
    }
}
