/*
 * Holds one reward-video ad and its request as the base data for reward components, along with
 * flags and a position that views read and set. The constructor stores the ad and request, then
 * lets subclasses supply a type and react to the binding. The config and ad-content getters read
 * through the stored request and ad.
 */
package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;

public abstract class RewardComponentBean {

    protected int position;
    protected int appState;
    protected String adType;
    protected RewardVideoAd adInfo;
    protected HCRequestParams adRequest;
    public boolean loaded;
    public boolean rewarded;
    public boolean skipped;

    /**
     * getAdType and onBindAd are called from this constructor, so subclass overrides run before
     * the subclass's own field initializers and must not rely on them.
     */
    public RewardComponentBean(HCRequestParams request, RewardVideoAd ad) {
        this.adType = getAdType();
        this.adInfo = ad;
        this.adRequest = request;
        onBindAd(request, ad);
    }

    public RewardVideoAd getAdInfo() {
        return adInfo;
    }

    public HCRequestParams getAdRequest() {
        return adRequest;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public int getAppState() {
        return appState;
    }

    public void setAppState(int appState) {
        this.appState = appState;
    }

    /**
     * Empty by default; it runs after adInfo and adRequest are set, so overrides can read both.
     */
    protected void onBindAd(HCRequestParams request, RewardVideoAd ad) {
    }

    protected abstract String getAdType();

    /** The slot's config value, or the default when the request carries no config. */
    protected int getConfigInt(String key, int def) {
        return adRequest.getConfig() == null ? def : adRequest.getConfig().getInt(adRequest.getSlotKey(), key, def);
    }

    /**
     * Same lookup as getConfigInt, for string values.
     */
    protected String getConfigString(String key, String def) {
        return adRequest.getConfig() == null ? def : adRequest.getConfig().getString(adRequest.getSlotKey(), key, def);
    }

    /**
     * These three getters return null when the ad has no ad_content instead of failing.
     */
    public String getAppName() {
        return adInfo.ad.ad_content == null ? null : adInfo.ad.ad_content.app_name;
    }

    public String getIconUrl() {
        return adInfo.ad.ad_content == null ? null : adInfo.ad.ad_content.app_logo_url;
    }

    public String getPackageName() {
        return adInfo.ad.ad_content == null ? null : adInfo.ad.ad_content.package_name;
    }
}
