package com.elravo.adn.huichuan.api;

import com.elravo.api.RequestInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdTask;

import java.util.Map;

/**
 * The parameters of one HC request for one slot, built by SplashShakeUtil and carried by its ads.
 */
public class HCRequestParams {
    /**
     * Fields are public and mutable: the builder fills them, but other code also writes them
     * directly after build().
     */
    public String slotId;
    public String slotKey;
    public ServerConfig config;
    public int requestType;
    public boolean splash;
    public boolean shakeClickable;
    public boolean scrollUnlockable;
    public int downloadStyle;
    public RequestInfo requestInfo;
    public boolean requireMobileNetworkDownloadConfirm;
    public boolean encryptRequest;
    public boolean enableJumpOutBySensor;
    public boolean forbidSplashRotationStyle;
    public String turnControl;
    public String twistControl;
    public String fallControl;
    public String shakeAdSource;
    public String turnAdSource;
    public String twistAdSource;
    public String fallAdSource;
    /**
     * Stored as given, not copied, so later changes to the caller's map show through.
     */
    public Map<String, String> contextInfo;
    public String shakeAcceleration;
    public AdTask adTask;
    public AdnInfo adnInfo;
    public String adnAdList;
    public Map<String, Object> statInfo;
    public int showPosition;
    public long cacheExpireTime;
    public boolean needSaveResponseData;
    public boolean needReadResponseDataFromLocal;
    public boolean enableHcLongClick;
    public double verticalTypeDisplayRate;
    public long expireTime;
    public boolean feeds;
    /**
     * The builder has no setter for this or the two reward JSON fields; they are set by direct
     * assignment, e.g. in HCAdUtils.applySlotConfig.
     */
    public boolean isDrawNativeAd;
    public String rewardInfoJson;
    public String rewardElementJson;

    public static class Builder {

        /**
         * One instance per builder, filled in place by every setter.
         */
        private final HCRequestParams params = new HCRequestParams();

        public Builder setSlotId(String slotId) {
            params.slotId = slotId;
            return this;
        }

        public Builder setSlotKey(String slotKey) {
            params.slotKey = slotKey;
            return this;
        }

        public Builder setConfig(ServerConfig config) {
            params.config = config;
            return this;
        }

        public Builder setRequestType(int requestType) {
            params.requestType = requestType;
            return this;
        }

        public Builder setSplash(boolean splash) {
            params.splash = splash;
            return this;
        }

        public Builder setShakeClickable(boolean shakeClickable) {
            params.shakeClickable = shakeClickable;
            return this;
        }

        public Builder setScrollUnlockable(boolean scrollUnlockable) {
            params.scrollUnlockable = scrollUnlockable;
            return this;
        }

        public Builder setDownloadStyle(int downloadStyle) {
            params.downloadStyle = downloadStyle;
            return this;
        }

        public Builder setRequestInfo(RequestInfo requestInfo) {
            params.requestInfo = requestInfo;
            return this;
        }

        public Builder setRequireMobileNetworkDownloadConfirm(boolean requireMobileNetworkDownloadConfirm) {
            params.requireMobileNetworkDownloadConfirm = requireMobileNetworkDownloadConfirm;
            return this;
        }

        public Builder setEncryptRequest(boolean encryptRequest) {
            params.encryptRequest = encryptRequest;
            return this;
        }

        public Builder setEnableJumpOutBySensor(boolean enableJumpOutBySensor) {
            params.enableJumpOutBySensor = enableJumpOutBySensor;
            return this;
        }

        public Builder setForbidSplashRotationStyle(boolean forbidSplashRotationStyle) {
            params.forbidSplashRotationStyle = forbidSplashRotationStyle;
            return this;
        }

        public Builder setTurnControl(String turnControl) {
            params.turnControl = turnControl;
            return this;
        }

        public Builder setTwistControl(String twistControl) {
            params.twistControl = twistControl;
            return this;
        }

        public Builder setFallControl(String fallControl) {
            params.fallControl = fallControl;
            return this;
        }

        public Builder setShakeAdSource(String shakeAdSource) {
            params.shakeAdSource = shakeAdSource;
            return this;
        }

        public Builder setTurnAdSource(String turnAdSource) {
            params.turnAdSource = turnAdSource;
            return this;
        }

        public Builder setTwistAdSource(String twistAdSource) {
            params.twistAdSource = twistAdSource;
            return this;
        }

        public Builder setFallAdSource(String fallAdSource) {
            params.fallAdSource = fallAdSource;
            return this;
        }

        public Builder setContextInfo(Map<String, String> contextInfo) {
            params.contextInfo = contextInfo;
            return this;
        }

        public Builder setShakeAcceleration(String shakeAcceleration) {
            params.shakeAcceleration = shakeAcceleration;
            return this;
        }

        public Builder setAdTask(AdTask adTask) {
            params.adTask = adTask;
            return this;
        }

        public Builder setAdnInfo(AdnInfo adnInfo) {
            params.adnInfo = adnInfo;
            return this;
        }

        public Builder setAdnAdList(String adnAdList) {
            params.adnAdList = adnAdList;
            return this;
        }

        public Builder setStatInfo(Map<String, Object> statInfo) {
            params.statInfo = statInfo;
            return this;
        }

        public Builder setShowPosition(int showPosition) {
            params.showPosition = showPosition;
            return this;
        }

        public Builder setCacheExpireTime(long cacheExpireTime) {
            params.cacheExpireTime = cacheExpireTime;
            return this;
        }

        public Builder setNeedSaveResponseData(boolean needSaveResponseData) {
            params.needSaveResponseData = needSaveResponseData;
            return this;
        }

        public Builder setNeedReadResponseDataFromLocal(boolean needReadResponseDataFromLocal) {
            params.needReadResponseDataFromLocal = needReadResponseDataFromLocal;
            return this;
        }

        public Builder setEnableHcLongClick(boolean enableHcLongClick) {
            params.enableHcLongClick = enableHcLongClick;
            return this;
        }

        public Builder setVerticalTypeDisplayRate(double verticalTypeDisplayRate) {
            params.verticalTypeDisplayRate = verticalTypeDisplayRate;
            return this;
        }

        public Builder setExpireTime(long expireTime) {
            params.expireTime = expireTime;
            return this;
        }

        public Builder setFeeds(boolean feeds) {
            params.feeds = feeds;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy. Setters called afterwards still change
         * it, and a second build() returns the same object.
         */
        public HCRequestParams build() {
            return params;
        }
    }

    public String getSlotId() {
        return slotId;
    }

    public String getSlotKey() {
        return slotKey;
    }

    public AdnInfo getAdnInfo() {
        return adnInfo;
    }

    public ServerConfig getConfig() {
        return config;
    }

    public AdTask getAdTask() {
        return adTask;
    }

    public String getAppSceneName() {
        return getAppParam("app_scene_name");
    }

    public String getWxAppId() {
        return getAppParam("wx_app_id");
    }

    /**
     * Null when there is no request info or it carries no app params, so callers must handle null.
     */
    private String getAppParam(String key) {
        return requestInfo == null || requestInfo.appParams == null ? null : requestInfo.appParams.get(key);
    }

    public String getConfigSwitchList() {
        return getSlotString("noah_hc_rewardswitch");
    }

    public String getRenderStyleList() {
        return getSlotString("noah_hc_rewardrenderstyle");
    }

    public String getRewardCount() {
        return getSlotString("noah_hc_rewardcount");
    }

    /**
     * Per-slot lookup keyed by slotKey, with null as the default. Null when the request has no
     * config. The value is returned raw and unparsed.
     */
    private String getSlotString(String key) {
        return config == null ? null : config.getString(slotKey, key, null);
    }

    public String getRewardInfoJson() {
        return rewardInfoJson;
    }

    public String getRewardElementJson() {
        return rewardElementJson;
    }

    public boolean isLandingPageEnabled() {
        // Only a value of exactly 1 enables the landing page. A missing key reads as 0, and any
        // other number also disables it.
        return config != null && config.getInt(slotKey, "noah_hc_rewardlanding", 0) == 1;
    }

    /**
     * The reward request's delay (hcsdk_video_close_button_after), carried as its expire time;
     * one second when the slot sets none.
     */
    public long getDelay() {
        // Zero and negative values both fall back to 1000 ms, since only a positive expireTime is
        // used.
        return expireTime > 0 ? expireTime : 1000L;
    }
}
