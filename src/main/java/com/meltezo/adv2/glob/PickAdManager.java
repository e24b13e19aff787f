/*
 * Holds back ads from companies that were shown too recently, according to per-company skip
 * counts. init and setSkipCsjAdNum set the rules, and onAdExposure updates a counter for each
 * ruled company on every shown ad. selectAd and getSkipStr read those counters to pick an ad or to
 * describe which companies are currently held back. Both maps are concurrent, and the rules are
 * the only source of which companies are tracked.
 */
package com.meltezo.adv2.glob;

import android.text.TextUtils;

import com.meltezo.adv2.AdSdkUtils;
import com.meltezo.adv2.mid.MidHitService;
import com.meltezo.base.sdk.ad.api.CAdVideoData;
import com.meltezo.base.sdk.ad.config.BaseAdRequestConfig;
import com.meltezo.base.sdk.log.AdSession;
import com.meltezo.base.sdk.util.GsonUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PickAdManager {
    private final AdSession session;
    private final Map<String, Integer> rules; // 跳开的映射关系：类型对应跳开次数
    /**
     * For each ruled company, the number of exposures of other companies since this company was
     * last shown.
     */
    private final Map<String, Integer> exposureCounters;    // 当前跳开次数

    private static final class Holder {
        private static final PickAdManager INSTANCE = new PickAdManager();
    }
    public static PickAdManager getInstance() {
        return Holder.INSTANCE;
    }

    private PickAdManager() {
        session = new AdSession("adSkipExposure");
        rules = new ConcurrentHashMap<>();
        exposureCounters = new ConcurrentHashMap<>();
    }

    /**
     * Replaces the rules and seeds each counter with its rule value, so every ruled company starts
     * out allowed. Counters of companies dropped from the rules are kept but ignored, since every
     * reader checks the rules first.
     */
    public void init(Map<String, Integer> config) {
        session.pathAppend("init(" + GsonUtils.toJson(config) + ")")
                .dumpAndReportLog();
        rules.clear();
        if (config != null) {
            rules.putAll(config);
            for (String s : rules.keySet()) {
                exposureCounters.put(s, rules.get(s));
            }
        }
    }

    /**
     * Keeps the larger of the existing csj rule and num, and sets the csj counter to that value so
     * csj is allowed right away. For example, with a rule of 3 and num 1, the rule stays 3 and the
     * counter becomes 3.
     */
    public void setSkipCsjAdNum(int num) {
        session.codeMsg(3210, "setSkipCsjAdNum:" + num).dumpAndReportLog();
        if (rules.containsKey("csj")) {
            Integer skipNum = rules.get("csj");
            if (skipNum != null && skipNum > num) {
                num = skipNum;
            }else{
                rules.put("csj", num);
            }
        } else {
            rules.put("csj", num);
        }
        exposureCounters.put("csj", num);
    }

    public boolean needSkipAd() {
        // True as soon as any rule exists, whatever the counters hold.
        return rules.size() > 0;
    }

    /**
     * Returns the first allowed ad in list order and marks it as picked after a skip, or null when
     * the list is empty or every ad is held back; ads must not be null.
     */
    public CAdVideoData selectAd(List<CAdVideoData> ads) {
        if (ads.isEmpty()) {
            return null;
        }
        for (CAdVideoData ad : ads) {
            if (isAdAllowed(ad)) {
                ad.getConfig().setPickAfterSkipAd(true);
                return ad;
            }
        }
        return null;
    }

    private boolean isAdAllowed(CAdVideoData ad) {
        String companyByAd = AdSdkUtils.getCompanyByAd(ad);
        if (TextUtils.isEmpty(companyByAd)) {
            return true;
        }
        if (!rules.containsKey(companyByAd)) {
            return true;
        }
        Integer skipNum = rules.get(companyByAd);
        if (skipNum == null) {
            return true;
        }
        // A missing counter counts as 0 here, so a ruled company without a counter is held back.
        Integer exposure = exposureCounters.get(companyByAd);
        if (exposure == null){
            exposure = 0;
        }
        // With a rule of csj:2, a csj exposure resets the counter to 0, which blocks csj; after
        // two exposures of other companies the counter reaches 2 and csj is allowed again.
        return exposure >= skipNum;
    }

    public String getSkipStr() {
        // Yields, for example, "afterSkip:csj," for the companies currently held back, or "" when
        // none are.
        StringBuilder stringBuilder = new StringBuilder("afterSkip:");
        boolean isFind = false;
        for (String s : exposureCounters.keySet()) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (!needSkipAdType(s)) {
                continue;
            }
            stringBuilder.append(s).append(",");
            isFind = true;
        }
        return isFind ? stringBuilder.toString() : "";

    }

    private boolean needSkipAdType(String adType){
        if (TextUtils.isEmpty(adType)) {
            return false;
        }
        if (!rules.containsKey(adType)) {
            return false;
        }
        Integer skipNum = rules.get(adType);
        if (skipNum == null) {
            return false;
        }
        // Unlike isAdAllowed, a missing counter defaults to the rule value here, so the company is
        // reported as not held back.
        Integer exposure = exposureCounters.getOrDefault(adType, skipNum);
        if (exposure == null){
            exposure = 0;
        }
        return exposure < skipNum;
    }

    public void onAdExposure(BaseAdRequestConfig requestConfig,
                             int adType,
                             long exposureTm,
                             boolean thirdPartyBid,
                             String posId,
                             String adTitle,
                             boolean isCacheTag) {
        // The exposure is reported first, whether or not any rules exist.
        MidHitService.v2HitExposure(requestConfig, adType, exposureTm, thirdPartyBid, posId, adTitle, isCacheTag);

        String shownAdType = AdSdkUtils.getCompanyByAdType(adType);
        session.codeMsg(3220, "onAdExposure 1:adType=" + adType + ",shownAdType=" + shownAdType
                        + ",exposureCounters=" + GsonUtils.toJson(exposureCounters))
                .dumpAndReportLog();

        // Only ruled companies are updated: the shown company is reset to 0 and every other ruled
        // company goes up by one.
        for (String ruleType : rules.keySet()) {
            if (TextUtils.isEmpty(ruleType)) {
                continue;
            }
            if (ruleType.equals(shownAdType)) {
                exposureCounters.put(ruleType, 0);
                continue;
            }
            Integer count = exposureCounters.getOrDefault(ruleType, 0);
            exposureCounters.put(ruleType, count + 1);
        }

        session.codeMsg(3221, "onAdExposure 2:adType=" + adType + ",shownAdType=" + shownAdType
                +",exposureCounters="+GsonUtils.toJson(exposureCounters) )
                .dumpAndReportLog();
    }

}
