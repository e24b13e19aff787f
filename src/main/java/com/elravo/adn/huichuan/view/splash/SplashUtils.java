package com.elravo.adn.huichuan.view.splash;

import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.api.DownloadApkInfo;

public class SplashUtils {

    /** The ad's download compliance facts; empty when the ad carries none. */
    public static DownloadApkInfo getDownloadApkInfo(RewardVideoAd ad) {
        DownloadApkInfo info = ad.ad.apk_info;
        return info != null ? info : new DownloadApkInfo();
    }
}
