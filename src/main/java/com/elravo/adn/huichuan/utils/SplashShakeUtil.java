/*
 * Assembles HCRequestParams for ad requests from three sources: app parameters on the task's
 * RequestInfo, server config for the slot, and bid feedback from FeedbackBidInfoManager. A config
 * string is looked up first in the app parameters, then in server config, and finally falls back
 * to a default; an optional validator decides which values count as usable. buildSplashInfo adds
 * the shake, turn, twist and fall sensor settings and the splash flags. The three other builders
 * share the encryption, download-style and bid-info steps but differ in slot, expiry and display
 * options. RequestInfo fields are read by reflection, by name and type descriptor, each time they
 * are used.
 */
package com.elravo.adn.huichuan.utils;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.api.RequestInfo;
import com.elravo.logger.util.RunLog;
import com.elravo.baseutil.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.elravo.sdk.business.bidding.FeedbackBidInfoManager;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.util.AdContextUtil;

import java.util.Map;

public class SplashShakeUtil {

    /**
     * 获取配置字段
     */
    public static String getConfigString(AdTask adTask, String key, String defaultValue) {
        return getValidConfigString(adTask, key, defaultValue, null);
    }

    /**
     * Lets a caller decide which looked-up values are usable; a rejected value sends the lookup on
     * to the next source, and the validator must accept null as input.
     */
    public interface ValueValidator {

        boolean isValid(String value);
    }

    /**
     * Example: a validator that needs four comma parts. An app value of "1,2,3" fails, a server
     * value of "a,b,c,d" passes and is returned, and if both fail, defaultValue is returned
     * without being validated.
     */
    public static String getValidConfigString(AdTask adTask, String key, String defaultValue, ValueValidator validator) {
        // The appParams map is fetched twice, once for the null check and once for the read. A
        // missing map or a missing key gives null, which goes to the check below.
        String value = (Map) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "appParams", "Ljava/util/Map;") != null
                ? (String) ((Map) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "appParams", "Ljava/util/Map;")).get(key)
                : null;
        //如果有校验器，直接使用校验器进行校验。 如果没有校验器，直接判断不为空即可
        if (validator != null ? validator.isValid(value) : StringUtils.isNotEmpty(value)) {
            return value;
        }
        // The server lookup passes "" as its own fallback for the key under this slot.
        value = adTask.getAdContext().getServerConfig().getString(adTask.getSlotKey(), key, "");
        //如果有校验器，直接使用校验器进行校验。 如果没有校验器，直接判断不为空即可
        if (validator != null ? validator.isValid(value) : StringUtils.isNotEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Returns the raw app parameter only for ADN id 1. Any other ADN, or a missing appParams map,
     * gives null, and server config is not consulted.
     */
    public static String getAdnAppParam(AdTask adTask, AdnInfo adnInfo, String key) {
        if ((Map) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "appParams", "Ljava/util/Map;") != null
                && adnInfo.getAdnId() == 1) {
            return (String) ((Map) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "appParams", "Ljava/util/Map;")).get(key);
        }
        return null;
    }

    /**
     * Builds splash request parameters. Sensor settings come from config lookups and app
     * parameters, and enabling and style flags come from the request and slot config.
     */
    public static HCRequestParams buildSplashInfo(AdTask adTask, AdnInfo adnInfo) {
        RunLog.i("HCSplashUtil", "splash_type hc 打包配置的开屏默认值:2");
        // Calls getEncryptRequest on the server config by reflection, once per build; the builders
        // below do the same.
        boolean encryptRequest = (Boolean) ReflectCall.invokeMethod(adTask.getAdContext().getServerConfig(), new Object[0], "com.elravo.api.SdkConfig",
                "getEncryptRequest", "()Z");
        String shakeConfigKey = null;
        // ADN 1 uses the RTB key, and ADNs 13, 14 and 15 use the brand key. Any other ADN leaves
        // the key null, so no lookup is made and the acceleration stays null.
        if (adnInfo.getAdnId() == 1) {
            shakeConfigKey = "hc_rtb_shake_accelertion";
        } else if (adnInfo.getAdnId() == 14 || adnInfo.getAdnId() == 15 || adnInfo.getAdnId() == 13) {
            shakeConfigKey = "hc_brand_shake_accelertion";
        }
        String shakeAccelertion = null;
        if (StringUtils.isNotEmpty(shakeConfigKey)) {
            shakeAccelertion = getValidConfigString(adTask, shakeConfigKey, "", new ValueValidator() {
                @Override
                public boolean isValid(String value) {
                    // Exactly four comma parts are needed, so "1,2,3,4" passes and "1,2,3" fails.
                    // String.split drops trailing empty parts, so "1,2,3,4," also gives four.
                    return StringUtils.isNotEmpty(value) && value.split(",").length == 4;
                }
            });
        }
        // Turn, twist and fall each fall back to "1;35;1" when neither app parameters nor server
        // config give a non-empty value.
        String shakeTurnControl = getConfigString(adTask, "hc_shake_turn_control", "1;35;1");
        String shakeTwistControl = getConfigString(adTask, "hc_shake_twist_control", "1;35;1");
        String shakeFallControl = getConfigString(adTask, "hc_shake_fall_control", "1;35;1");

        // The four ad-source values come only from app parameters and only for ADN 1, so every
        // other ADN passes null for all four.
        String shakeAdSource = getAdnAppParam(adTask, adnInfo, "hc_shake_ad_source");
        String shakeTurnAdSource = getAdnAppParam(adTask, adnInfo, "hc_turn_ad_source");
        String twistAdSource = getAdnAppParam(adTask, adnInfo, "hc_twist_ad_source");
        String fallAdSource = getAdnAppParam(adTask, adnInfo, "hc_fall_ad_source");
        RunLog.i("HCSplashUtil", "摇一摇控制:" + shakeAccelertion);
        RunLog.i("HCSplashUtil", "摇一摇控制 AdSource:" + shakeAdSource);

        RunLog.i("HCSplashUtil", "转一转控制:" + shakeTurnControl);
        RunLog.i("HCSplashUtil", "转一转控制 AdSource:" + shakeTurnAdSource);

        RunLog.i("HCSplashUtil", "扭一扭控制:" + shakeTwistControl);
        RunLog.i("HCSplashUtil", "扭一扭控制 AdSource:" + twistAdSource);

        RunLog.i("HCSplashUtil", "倒一倒控制:" + shakeFallControl);
        RunLog.i("HCSplashUtil", "倒一倒控制 AdSource:" + fallAdSource);

        // Bid info is fetched on every build. A null result leaves both adnAdList and statInfo
        // null.
        JSONObject adBidInfo = FeedbackBidInfoManager.getInstance().takeBidInfoObj(adTask);
        Map<String, Object> statInfo = null;
        String adnAdList = null;
        if (adBidInfo != null) {
            adnAdList = adBidInfo.getString("adn_ad_list");
            // If stat_info cannot be converted to a Map, the error is only printed and statInfo
            // stays null, so the request is still built.
            try {
                statInfo = adBidInfo.getObject("stat_info", Map.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // The slot id is the placement id from adnInfo, and the request type is 0. Jump-out by
        // sensor is on only when shake is enabled and the request allows jump-out. Rotation style
        // is forbidden when the request forbids it or does not allow jump-out, so turning off
        // jump-out also turns off rotation.
        return new HCRequestParams.Builder().setSlotId(adnInfo.getPlacementId()).setSlotKey(adnInfo.getSlotKey())
                .setConfig(adTask.getAdContext().getServerConfig())
                .setRequestType(0)
                .setSplash(true)
                .setShakeClickable(isShakeClickable(adTask, adnInfo))
                .setScrollUnlockable(isScrollUnlockable(adTask))
                .setDownloadStyle(getDownloadStyle(adTask, adnInfo))
                .setRequestInfo(adTask.getRequestInfo())
                .setRequireMobileNetworkDownloadConfirm(((Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "requireMobileNetworkDownloadConfirm", "Z")))
                .setEncryptRequest(encryptRequest)
                .setEnableJumpOutBySensor(isShakeEnabled(adTask) && (Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableJumpOutBySensor", "Z"))
                .setForbidSplashRotationStyle((Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "forbidSplashRotationStyle", "Z") || !((Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableJumpOutBySensor", "Z")))
                .setTurnControl(shakeTurnControl)
                .setTwistControl(shakeTwistControl)
                .setFallControl(shakeFallControl)
                .setShakeAdSource(shakeAdSource)
                .setTurnAdSource(shakeTurnAdSource)
                .setTwistAdSource(twistAdSource)
                .setFallAdSource(fallAdSource)
                .setContextInfo(AdContextUtil.getContextInfo(adTask.getAdContext()))
                .setShakeAcceleration(shakeAccelertion)
                .setAdTask(adTask)
                .setAdnInfo(adnInfo)
                .setAdnAdList(adnAdList)
                .setStatInfo(statInfo)
                .build();
    }

    /**
     * Per-ADN config for this slot, with 0 passed as the fallback.
     */
    private static int getDownloadStyle(AdTask adTask, AdnInfo adnInfo) {
        return adTask.getAdContext().getServerConfig().getAdnConfigInt(adTask.getSlotKey(), adnInfo.getAdnId(), "hcsdk_splash_download_style", 0);
    }

    /**
     * Shake counts as enabled when the slot's splash_shake_control equals 1, with 1 as the
     * fallback, and the request does not forbid the shake style.
     */
    private static boolean isShakeEnabled(AdTask adTask) {
        boolean shakeEnabled = adTask.getAdContext().getServerConfig().getInt(adTask.getSlotKey(), "splash_shake_control", 1) == 1;
        boolean forbidSplashShakeStyle = (Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "forbidSplashShakeStyle", "Z");
        return shakeEnabled && !forbidSplashShakeStyle;
    }

    /**
     * Per-ADN flag with 1 as the fallback; any other configured value makes shake not clickable.
     */
    private static boolean isShakeClickable(AdTask adTask, AdnInfo adnInfo) {
        return adTask.getAdContext().getServerConfig().getAdnConfigInt(adTask.getSlotKey(), adnInfo.getAdnId(), "sdk_shake_clickable", 1) == 1;
    }

    /**
     * Read with a global key rather than per slot, with 0 as the fallback, so scroll unlock stays
     * off unless it is set to 1.
     */
    private static boolean isScrollUnlockable(AdTask adTask) {
        return adTask.getAdContext().getServerConfig().getInt("sdk_scroll_unlock_able", 0) == 1;
    }

    /**
     * The given requestInfo goes into the params, while the reflective flags are still read from
     * adTask's own RequestInfo. This builder adds the show position, the cache expiry, the flags
     * for saving and reading response data, long click, and the vertical display rate.
     */
    public static HCRequestParams buildAdInfoWithIndex(AdTask adTask, AdnInfo adnInfo, String slotId, RequestInfo requestInfo, int showPosition, long expire) {
        boolean encryptRequest = (Boolean) ReflectCall.invokeMethod(adTask.getAdContext().getServerConfig(), new Object[0], "com.elravo.api.SdkConfig",
                "getEncryptRequest", "()Z");
        JSONObject adBidInfo = FeedbackBidInfoManager.getInstance().takeBidInfoObj(adTask);
        Map<String, Object> statInfo = null;
        String adnAdList = null;
        if (adBidInfo != null) {
            adnAdList = adBidInfo.getString("adn_ad_list");
            try {
                statInfo = adBidInfo.getObject("stat_info", Map.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Here the expiry goes to setCacheExpireTime, whereas the two builders below pass it to
        // setExpireTime.
        HCRequestParams params = new HCRequestParams.Builder().setSlotId(slotId)
                .setSlotKey(adnInfo.getSlotKey())
                .setConfig(adTask.getAdContext().getServerConfig())
                .setShowPosition(showPosition)
                .setEncryptRequest(encryptRequest)
                .setCacheExpireTime(expire)
                .setDownloadStyle(getDownloadStyle(adTask, adnInfo))
                .setRequestInfo(requestInfo)
                .setRequireMobileNetworkDownloadConfirm(((Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "requireMobileNetworkDownloadConfirm", "Z")))
                .setNeedSaveResponseData(((Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "huiChuanNeedSaveResponseData", "Z")))
                .setNeedReadResponseDataFromLocal(((Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "huiChuanNeedReadResponseDataFromLocal", "Z")))
                .setContextInfo(AdContextUtil.getContextInfo(adTask.getAdContext()))
                .setEnableHcLongClick(((Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableHcLongClick", "Z")))
                .setVerticalTypeDisplayRate(((Double) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "verticalTypeDisplayRate", "D")).doubleValue())
                .setAdTask(adTask)
                .setAdnInfo(adnInfo)
                .setAdnAdList(adnAdList)
                .setStatInfo(statInfo)
                .build();
        // Set after build(), directly on the params object.
        params.isDrawNativeAd = (Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "isDrawNativeAd", "Z");
        return params;
    }

    /**
     * Same steps as buildAdInfo, plus the feeds flag.
     */
    public static HCRequestParams buildAdInfoWithFlag(AdTask adTask, AdnInfo adnInfo, String slotId, long expire, RequestInfo requestInfo, boolean isFeeds) {
        boolean encryptRequest = (Boolean) ReflectCall.invokeMethod(adTask.getAdContext().getServerConfig(), new Object[0], "com.elravo.api.SdkConfig",
                "getEncryptRequest", "()Z");
        JSONObject adBidInfo = FeedbackBidInfoManager.getInstance().takeBidInfoObj(adTask);
        Map<String, Object> statInfo = null;
        String adnAdList = null;
        if (adBidInfo != null) {
            adnAdList = adBidInfo.getString("adn_ad_list");
            try {
                statInfo = adBidInfo.getObject("stat_info", Map.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return new HCRequestParams.Builder().setSlotId(slotId).setSlotKey(adnInfo.getSlotKey()).setConfig(adTask.getAdContext().getServerConfig()).setExpireTime(expire)
                .setEncryptRequest(encryptRequest)
                .setDownloadStyle(getDownloadStyle(adTask, adnInfo))
                .setRequestInfo(requestInfo)
                .setRequireMobileNetworkDownloadConfirm(((Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "requireMobileNetworkDownloadConfirm", "Z")))
                .setContextInfo(AdContextUtil.getContextInfo(adTask.getAdContext()))
                .setAdTask(adTask)
                .setAdnInfo(adnInfo)
                .setAdnAdList(adnAdList)
                .setStatInfo(statInfo)
                .setFeeds(isFeeds)
                .build();
    }

    /**
     * The basic builder: slot, config, expiry, encryption, download style, mobile-download
     * confirmation, context info and bid info, with no splash or sensor settings.
     */
    public static HCRequestParams buildAdInfo(AdTask adTask, AdnInfo adnInfo, String slotId, long expire, RequestInfo requestInfo) {
        boolean encryptRequest = (Boolean) ReflectCall.invokeMethod(adTask.getAdContext().getServerConfig(), new Object[0], "com.elravo.api.SdkConfig",
                "getEncryptRequest", "()Z");
        JSONObject adBidInfo = FeedbackBidInfoManager.getInstance().takeBidInfoObj(adTask);
        Map<String, Object> statInfo = null;
        String adnAdList = null;
        if (adBidInfo != null) {
            adnAdList = adBidInfo.getString("adn_ad_list");
            try {
                statInfo = adBidInfo.getObject("stat_info", Map.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return new HCRequestParams.Builder().setSlotId(slotId).setSlotKey(adnInfo.getSlotKey()).setConfig(adTask.getAdContext().getServerConfig()).setExpireTime(expire)
                .setEncryptRequest(encryptRequest)
                .setDownloadStyle(getDownloadStyle(adTask, adnInfo))
                .setRequestInfo(requestInfo)
                .setRequireMobileNetworkDownloadConfirm(((Boolean) ReflectCall.getField(adTask.getRequestInfo(), "com.elravo.api.RequestInfo", "requireMobileNetworkDownloadConfirm", "Z")))
                .setContextInfo(AdContextUtil.getContextInfo(adTask.getAdContext()))
                .setAdTask(adTask)
                .setAdnInfo(adnInfo)
                .setAdnAdList(adnAdList)
                .setStatInfo(statInfo)
                .build();
    }
}
