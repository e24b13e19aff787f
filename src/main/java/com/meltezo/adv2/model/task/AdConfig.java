package com.meltezo.adv2.model.task;

import com.meltezo.adv2.helper.ALog;
import com.meltezo.base.sdk.util.GsonUtils;

import java.util.List;
import java.util.Map;

/**
 * desription 服务器下发的广告配置
 */
public class AdConfig {
    /**
     * Filled by Gson from server JSON. Fields missing from the JSON stay 0, false or null, so maps
     * and lists need null checks.
     */
    public int adCacheLimitMinSize;
    public int adCacheAllocatePercent;
    public int adCacheLimitPercent;
    public Map<String, Double> userDiscountMap;
    public List<String> gdtBidPos;
    public List<String> istBidPos;
    public int reportNum;
    public boolean canExposure;
    public String oppoAppId;
    public String vivoMediaId;
    public String bdAppid;
    public String juliangAppid;
    public String aliAppkey;
    public String simobAppId;
    public String simobKey;
    public String takuAppId;
    public String takuAppKey;
    public String tanxAppId;
    public String tanxAppKey;
    public Map<String, Integer> thirdAdCacheConfig;
    public Map<String, Integer> splashAdCacheConfig;
    public Map<String, Integer> allScreenAdCacheConfig;
    public Map<String, Integer> staticSubAdCacheConfig;
    public boolean refreshConfig;
    public Map<String, Integer> adFreshnessLimitExposureConfig;

    public void printFilterId() {
        ALog.d("adSdk **** AdConfig filterId gdt:" + gdtBidPos + ", ist:" + istBidPos);
    }

    public void dump() {
        ALog.d("adSdk **** AdConfig dump:" + this);
    }

    @Override
    public String toString() {
        // dump() logs this JSON, so every field, ids and keys included, reaches the debug log.
        return GsonUtils.toJson(this);
    }
}
