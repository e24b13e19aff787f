package com.elravo.adn.huichuan.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.data.HCAd;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.baseutil.StringUtils;
import com.elravo.sdk.business.engine.AdEngine;

/**
 * Helpers over HC ads and their requests.
 */
public class HCAdUtils {

    /**
     * Copies the slot's reward config into the request the ad carries.
     */
    public static void applySlotConfig(HCRequestParams slot, HCAd ad) {
        // With no config the two reward fields keep whatever they held before.
        if (slot.config == null) {
            return;
        }
        slot.rewardInfoJson = slot.config.getString(slot.slotKey, "noah_abvreward_info", null);
        slot.rewardElementJson = slot.config.getString(slot.slotKey, "noah_hc_rewardelement", null);
    }

    /**
     * Scales the ad's image to the given width; a height of 0 keeps the image's aspect ratio.
     */
    public static void adaptToScreen(HCAd ad, int width, int height) {
        HCAd.AdContent content = ad.ad_content;
        // Null content or a non-positive width leaves the ad untouched.
        if (content == null || width <= 0) {
            return;
        }
        // The long cast keeps height times width from overflowing int. A 1080x1920 image scaled to
        // width 720 gets 1920*720/1080 = 1280. With image_width 0 the given height is stored
        // unchanged.
        if (height <= 0 && content.image_width > 0) {
            height = (int) ((long) content.image_height * width / content.image_width);
        }
        content.image_width = width;
        content.image_height = height;
    }

    /**
     * The ad's template is its style number; 0 when the style is not a number.
     */
    public static int getTemplateId(HCRequestParams slot, RewardVideoAd ad) {
        return StringUtils.parseInt(ad.ad.style, 0);
    }

    public static String getIncentiveTemplateId(RewardVideoAd ad) {
        return ad.ad.style;
    }

    private static HCAd.AdContent content(RewardVideoAd ad) {
        // A fresh empty instance lets callers read nulls instead of throwing; anything written to
        // it is lost.
        return ad.ad.ad_content == null ? new HCAd.AdContent() : ad.ad.ad_content;
    }

    public static String getDownloadUrl(RewardVideoAd ad) {
        return content(ad).download_url;
    }

    public static boolean isApkAd(RewardVideoAd ad) {
        // Needs both the download action and a non-empty download URL.
        return ad.isDownloadAction() && !TextUtils.isEmpty(getDownloadUrl(ad));
    }

    public static boolean isSchemeAd(HCRequestParams slot, RewardVideoAd ad) {
        return !TextUtils.isEmpty(content(ad).scheme);
    }

    public static boolean isSchemeMarketUrl(RewardVideoAd ad) {
        return content(ad).scheme != null && content(ad).scheme.startsWith("market://");
    }

    public static boolean isPackageStatusValid(RewardVideoAd ad) {
        return !TextUtils.isEmpty(content(ad).package_name);
    }

    /**
     * A download needs the app's version, developer, privacy policy and permission list shown.
     */
    public static boolean isDownloadDialogContentIllegal(RewardVideoAd ad) {
        HCAd.AdContent content = content(ad);
        return TextUtils.isEmpty(content.app_version) || TextUtils.isEmpty(content.developer)
                || TextUtils.isEmpty(content.privacy_url) || TextUtils.isEmpty(content.permission_url);
    }

    public static boolean isApkInstalled(RewardVideoAd ad) {
        try {
            // Any exception, not only a missing package, counts as not installed.
            AdEngine.getApplicationContext().getPackageManager().getPackageInfo(content(ad).package_name, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A slot that asks before downloading over mobile data downloads on its own only on wifi.
     */
    public static boolean isDownloadOnlyWifi(HCRequestParams slot) {
        // Returns the slot flag directly; it is not related to the current network type.
        return slot.requireMobileNetworkDownloadConfirm;
    }

    public static String getLandingUrlScheme(String url) {
        // Uri.parse does not validate, so a relative or malformed URL yields a null scheme.
        return url == null ? null : Uri.parse(url).getScheme();
    }

    public static String getLandingUrlHost(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    /** The ad's app is installed and can be launched. */
    public static boolean canExperience(RewardVideoAd ad) {
        // Short-circuits when not installed; an installed app with no launch intent also returns
        // false.
        return isApkInstalled(ad) && AdEngine.getApplicationContext().getPackageManager().getLaunchIntentForPackage(content(ad).package_name) != null;
    }
}
