package com.meltezo.adv2;

import com.meltezo.base.sdk.ad.api.CAdVideoData;

/**
 * desription 广告类型与广告公司的对应
 */
public class AdSdkUtils {
    /**
     * Indexed by ad type. Slot 0 is empty, so type 0 maps to no company.
     */
    private static final String[] COMPANIES = {"", "csj", "gdt", "ks", "baidu", "oppo", "vivo", "taku", "tanx"};

    public static String getCompanyByAd(CAdVideoData ad) {
        return getCompanyByAdType(ad.getAdType());
    }

    public static String getCompanyByAdType(int adType) {
        // Types out of range, negative ones included, give "" instead of throwing.
        return adType > 0 && adType < COMPANIES.length ? COMPANIES[adType] : "";
    }
}
