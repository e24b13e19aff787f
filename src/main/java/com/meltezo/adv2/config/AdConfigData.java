/*
 * Loads the ad SDK's remote configuration and applies it across the SDK. initConfig fetches the
 * config asynchronously and decodes the result according to the response code. It persists a
 * successful result under INIT_CONFIG, or falls back to the last persisted copy when decoding or
 * the request fails. setCache then parses that string again and publishes it to the shared
 * volatile field. It also starts each third-party ad SDK whose ids are present, configures the
 * cache managers, optionally clears stored video plans and finally resets PickAdManager's skip
 * rules.
 */
package com.meltezo.adv2.config;

import android.text.TextUtils;

import com.meltezo.adbase.helper.Pref;
import com.meltezo.adv2.AdSdkV2;
import com.meltezo.adv2.glob.PickAdManager;
import com.meltezo.adv2.helper.ALog;
import com.meltezo.adv2.helper.RAMModels;
import com.meltezo.adv2.loader.ResponseObserver;
import com.meltezo.adv2.loader.api.ApiSdkLoaderAd;
import com.meltezo.adv2.loader.convert.BaseResponse;
import com.meltezo.adv2.mid.MidHitService;
import com.meltezo.adv2.model.cache.AdCacheManagerV2;
import com.meltezo.adv2.model.cache.FullScreenAdCacheManager;
import com.meltezo.adv2.model.cache.IstImageAdCacheManager;
import com.meltezo.adv2.model.cache.SplashAdCacheManager;
import com.meltezo.adv2.model.task.AdConfig;
import com.meltezo.adv2.sdkinit.AliSdkInit;
import com.meltezo.adv2.sdkinit.BaiduSdkInit;
import com.meltezo.adv2.sdkinit.JuliangInit;
import com.meltezo.adv2.sdkinit.SegmobInit;
import com.meltezo.adv2.utils.BStr;
import com.meltezo.adv2.utils.DesUtils;
import com.meltezo.adv2.utils.RSAUtils;
import com.meltezo.adv2.utils.TimeUtils;
import com.meltezo.base.sdk.ad.coef.CoefTool;
import com.meltezo.base.sdk.log.AdSession;
import com.meltezo.base.sdk.util.GsonUtils;
import com.google.gson.Gson;

/**
 * desription 广告配置 数据代理
 */
public class AdConfigData {
    /**
     * Volatile so that getConfig on other threads sees the object published by setCache; until
     * then it is a default AdConfig, so getConfig never returns null.
     */
    private volatile AdConfig config = new AdConfig();

    //--------------------------------------单例
    private AdConfigData() {
    }

    /**
     * Holder idiom: the JVM creates the instance lazily and thread-safely on the first getInstance
     * call.
     */
    private static final class InstanceHolder {
        private static final AdConfigData instance = new AdConfigData();
    }

    public static AdConfigData getInstance() {
        return InstanceHolder.instance;
    }

    //--------------------------------------对外接口
    public void initConfig(boolean isReload) {
        // On the first call of a new day, or the very first call when nothing is stored, this
        // records today's date and resets AD_REPORT_COUNT to 0.
        if (!TextUtils.equals(TimeUtils.getTodayDate(), Pref.get("LAST_OPEN_DAY", ""))) {
            Pref.edit().putString("LAST_OPEN_DAY", TimeUtils.getTodayDate()).apply();
            Pref.edit().putInt("AD_REPORT_COUNT", 0).apply();
        }
        long start = System.currentTimeMillis();
        // The request is asynchronous, so initConfig returns at once; isReload is only carried
        // through to setCache and from there to AdCacheManagerV2.
        ApiSdkLoaderAd.getInstance().getConfig()
                .subscribe(new ResponseObserver<BaseResponse>(null) {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        ALog.d("adSdk **** AdConfigData baseResponse code:" + baseResponse.code + ", message:" + baseResponse.message + ",isSuccess:" + baseResponse.isSuccess());
                        // Stays null when decoding fails, which sends the code below to the
                        // persisted fallback.
                        AdConfig config = null;
                        if (baseResponse.code == 0) {
                            try {
                                // Code 0: the result is a Base64 string of RSA-encrypted JSON,
                                // decrypted with the built-in public key.
                                String jsonString = RSAUtils.decryptByPublicKeyFormBase64(String.valueOf(baseResponse.result), RSAUtils.DEFAULT_RSA_PUBLIC_KEY_BASE64);
                                config = GsonUtils.gson().fromJson(jsonString, AdConfig.class);
                                // Reports the three cache-sizing fields under code 99699; the
                                // "-0", "-1" and "-2" prefixes tell which decoding branch produced
                                // them.
                                String dumpStr = "getConfig-0: " + config.adCacheLimitMinSize + "(LMS) - " + config.adCacheAllocatePercent + "(AP) - " + config.adCacheLimitPercent + "(LP)";
                                new AdSession("featureAdCache")
                                        .codeMsg(99699, dumpStr)
                                        .dumpAndReportLog();
                                ALog.d("adSdk **** config:" + jsonString);
                            } catch (Exception e) {
                                // A null parse result throws here at the field reads in the dump
                                // line, so config stays null; a failure after parsing leaves
                                // config set.
                                ALog.d("adSdk **** AdConfigData failed error:" + e.getMessage());
                            }
                        } else if (baseResponse.code == 1){
                            try {
                                // Code 1: result arrives as an already-deserialized object, so it
                                // is turned back into JSON and then bound to AdConfig.
                                String jsonString = new Gson().toJson(baseResponse.result);
                                config = GsonUtils.gson().fromJson(jsonString, AdConfig.class);
                                String dumpStr = "getConfig-1: " + config.adCacheLimitMinSize + "(LMS) - " + config.adCacheAllocatePercent + "(AP) - " + config.adCacheLimitPercent + "(LP)";
                                new AdSession("featureAdCache")
                                        .codeMsg(99699, dumpStr)
                                        .dumpAndReportLog();
                                ALog.d("adSdk **** config:" + config.toString());
                            } catch (Exception e) {
                                ALog.d("adSdk **** AdConfigData failed error:" + e.getMessage());
                            }
                        } else if (baseResponse.code == 2) {
                            String decrypt = null;
                            try {
                                // Code 2: result is a DES-encrypted string. A decrypt failure only
                                // logs and leaves decrypt null, and the null check below keeps the
                                // dump from running on an empty parse.
                                decrypt = DesUtils.decrypt(String.valueOf(baseResponse.result));
                            } catch (Exception e) {
                                ALog.d("adSdk **** AdConfigData failed error:" + e.getMessage());
                            }
                            config = GsonUtils.gson().fromJson(decrypt, AdConfig.class);
                            if (config != null) {
                                String dumpStr = "getConfig-2: " + config.adCacheLimitMinSize + "(LMS) - " + config.adCacheAllocatePercent + "(AP) - " + config.adCacheLimitPercent + "(LP)";
                                new AdSession("featureAdCache")
                                        .codeMsg(99699, dumpStr)
                                        .dumpAndReportLog();
                            }
                            ALog.d("adSdk **** config:" + decrypt);
                        }
                        else{
                            // Any other code returns before the fallback, so no config is applied
                            // and hitAppUseTm is not called.
                            ALog.d("adSdk **** AdConfigData failed error code:" + baseResponse.code);
                            return;
                        }
                        // A freshly decoded config is persisted and applied. Otherwise the last
                        // persisted INIT_CONFIG string is applied. If neither exists, nothing is
                        // applied and the current config stays.
                        String str = "";
                        if (config != null) {
                            str = config.toString();
                            Pref.edit().putString("INIT_CONFIG", config.toString()).apply();
                        } else if (!TextUtils.isEmpty(Pref.get("INIT_CONFIG"))) {
                            str = Pref.get("INIT_CONFIG");
                        }
                        if (!TextUtils.isEmpty(str)) {
                            setCache(str,isReload);
                        }
                        // Runs for every code 0, 1 or 2 response, even when no config was applied.
                        MidHitService.hitAppUseTm("initConfig");
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        // On request failure only the persisted copy is tried; hitAppUseTm is not
                        // called on this path.
                        String cache = Pref.get("INIT_CONFIG");
                        ALog.d("adSdk **** AdConfigData request failed  cache:" + cache);
                        if (!TextUtils.isEmpty(cache)) {
                            setCache(cache,isReload);
                        }
                    }
                });
    }


    /**
     * Empty or unparseable input returns before anything changes. Otherwise the new config is
     * published first, so getConfig already returns it while the SDK inits and cache managers
     * below run.
     */
    private  void setCache(String adConfigStr,Boolean isReload){
        if (TextUtils.isEmpty(adConfigStr)) {
            ALog.d("[setCache]adSdk **** AdConfigData adConfigStr is empty, return");
            return;
        }
        ALog.d("adSdk **** AdConfigData start load cache");
        // Parses the string again, so the fresh-response path and the persisted fallback path go
        // through identical handling.
        AdConfig config = GsonUtils.gson().fromJson(adConfigStr, AdConfig.class);
        if (config == null) {
            return;
        }
        config.printFilterId();
        config.dump();
        this.config = config;

        if (config.userDiscountMap != null) {
            // Bid positions reach CoefTool only together with a non-null discount map.
            CoefTool.init(config.gdtBidPos, config.istBidPos, config.userDiscountMap);
        }
        RAMModels.getInstance().putValue("REPORT_NUM", config.reportNum);
        AdSdkV2.instance().setCanExposure(config.canExposure);
        Pref.edit().putString("IST_IMG", GsonUtils.toJson(config.istBidPos)).apply();
        // Each SDK init runs only when its id, and for paired settings both id and key, is
        // non-empty. These calls repeat on every setCache call; isReload is not consulted.
        if (!TextUtils.isEmpty(config.oppoAppId)) {
            AdSdkV2.instance().initOppo(config.oppoAppId);
        }
        if (!TextUtils.isEmpty(config.vivoMediaId)) {
            AdSdkV2.instance().initVivo(AdSdkV2.instance().getApplication(), config.vivoMediaId);
        }
        if(!(TextUtils.isEmpty(config.bdAppid))){
            BaiduSdkInit.initBaidu(AdSdkV2.instance().getApplication(),config.bdAppid);
        }
        if(!(TextUtils.isEmpty(config.juliangAppid))){
            JuliangInit.initJl(AdSdkV2.instance().getApplication(),config.juliangAppid);
        }
        if(!(TextUtils.isEmpty(config.simobAppId))&&!(TextUtils.isEmpty(config.simobKey))){
            SegmobInit.initSeg(AdSdkV2.instance().getApplication(),config.simobAppId,config.simobKey);
        }
        if (!TextUtils.isEmpty(config.aliAppkey)) {
            AliSdkInit.initAliSdk(AdSdkV2.instance().getApplication(),config.aliAppkey);
        }
        if (!TextUtils.isEmpty(config.takuAppId)&&!TextUtils.isEmpty(config.takuAppKey)) {
            AdSdkV2.instance().initTaku(config.takuAppId, config.takuAppKey,config.gdtBidPos);
        }
        if (!TextUtils.isEmpty(config.tanxAppId)&&!TextUtils.isEmpty(config.tanxAppKey)) {
            AdSdkV2.instance().initTanx(config.tanxAppId, config.tanxAppKey);
        }
        // Three of the cache configs are applied only when non-null and non-empty, while
        // staticSubAdCacheConfig only needs to be non-null; only AdCacheManagerV2 receives
        // isReload.
        if(this.config.thirdAdCacheConfig!=null){
            if(!this.config.thirdAdCacheConfig.isEmpty()){
                AdCacheManagerV2.getInstance().setCacheConfig(this.config.thirdAdCacheConfig,isReload);
            }
        }
        if(this.config.splashAdCacheConfig!=null){
            if(!this.config.splashAdCacheConfig.isEmpty()){
                SplashAdCacheManager.getInstance().setCacheConfig(this.config.splashAdCacheConfig);
            }
        }
        if(this.config.allScreenAdCacheConfig!=null){
            if(!this.config.allScreenAdCacheConfig.isEmpty()){
                FullScreenAdCacheManager.getInstance().setCacheConfig(this.config.allScreenAdCacheConfig);
            }
        }
        if(this.config.staticSubAdCacheConfig!=null){
            IstImageAdCacheManager.getInstance().setCacheConfig(this.config.staticSubAdCacheConfig);
        }

        if (config.refreshConfig) {
            // VIDEO_PLAN_ALL_POS holds comma-separated positions; for "a,b" this blanks
            // VIDEO_PLANa and VIDEO_PLANb and then the list itself.
            String allPlanPos = Pref.get("VIDEO_PLAN_ALL_POS", "");
            if (BStr.notEmpty(allPlanPos)) {
                String[] poss = allPlanPos.split(",");
                if (poss.length > 0) {
                    for (String pos : poss) {
                        Pref.edit().putString("VIDEO_PLAN" + pos, "").apply();
                    }
                    Pref.edit().putString("VIDEO_PLAN_ALL_POS", "").apply();
                }
            }
        }
        // Always the final step; a null freshness map leaves PickAdManager with no rules, so no
        // company is held back.
        PickAdManager.getInstance().init(config.adFreshnessLimitExposureConfig);
    }
    //--------------------------------------get set
    public AdConfig getConfig() {
        return config;
    }

}
