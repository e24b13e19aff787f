package com.meltezo.adv2.mid;

import android.os.Process;
import android.os.SystemClock;

import com.meltezo.adv2.helper.ALog;
import com.meltezo.base.sdk.ad.config.BaseAdRequestConfig;

/**
 * desription 打点
 */
public class MidHitService {

    /**
     * Milliseconds since the process started, measured on elapsedRealtime, which includes deep
     * sleep. Process.getStartElapsedRealtime needs API 24.
     */
    public static void hitAppUseTm(String from) {
        ALog.d("adSdk **** hit appUseTm from:" + from + ", tm:" + (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()));
    }

    /**
     * Only logs. requestConfig must not be null.
     */
    public static void v2HitExposure(BaseAdRequestConfig requestConfig, int adType, long exposureTm, boolean thirdPartyBid,
                                     String posId, String adTitle, boolean isCacheTag) {
        ALog.d("adSdk **** hit exposure adType:" + adType + ", tm:" + exposureTm + ", bid:" + thirdPartyBid + ", pos:" + posId
                + ", title:" + adTitle + ", cache:" + isCacheTag + ", afterSkip:" + requestConfig.isPickAfterSkipAd());
    }
}
