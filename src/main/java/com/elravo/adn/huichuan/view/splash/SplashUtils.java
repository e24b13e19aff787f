package com.elravo.adn.huichuan.view.splash;

import com.elravo.adn.huichuan.data.HCAd;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.api.DownloadApkInfo;

public class SplashUtils {

    /** The download compliance facts the ad's content carries; empty fields when it has none. */
    public static DownloadApkInfo getDownloadApkInfo(RewardVideoAd ad) {
        DownloadApkInfo info = new DownloadApkInfo();
        HCAd.AdContent content = ad.ad.ad_content;
        // Without content, every field of the result stays null.
        if (content != null) {
            info.versionName = content.app_version;
            info.permissionUrl = content.permission_url;
            info.privacyAgreementUrl = content.privacy_url;
            info.functionDescUrl = content.function_desc_url;
            info.authorName = content.developer;
        }
        return info;
    }
}
