/*
 * Loads debug feed, reward-video, interstitial and splash ads and wraps them in the ad objects
 * that HcAdLoader listeners receive. Each format has two entry points. One passes the caller's
 * query map, and the other gets the map from the task's config through requestWithConfigParams.
 * Both reach requestMonitorInfo, which does one of two things based on the debug delegator's
 * isHcMockOneApi flag: it sends a GET to the mock URL, or it reflectively calls a monitor-info
 * provider. The resulting JSONArray goes to a per-format IRequestMonitorInfoListener, which parses
 * each element into an HCAd, attaches slot params and reports the collected list, or an error when
 * the list is empty. Splash ads also preload and decode an image before they are reported, and the
 * static HttpClient is the only state kept between calls.
 */
package com.elravo.adn.huichuan.mock;

import android.content.Context;
import android.util.Log;

import android.util.Pair;

import com.elravo.adn.base.utils.ScreenUtil;
import com.elravo.adn.huichuan.HcAdLoader;
import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.constant.AdErrorCode;
import com.elravo.adn.huichuan.data.HCAd;
import com.elravo.adn.huichuan.utils.HCAdUtils;
import com.elravo.adn.huichuan.utils.PreloadUtil;
import com.elravo.adn.huichuan.utils.ResultCallback;
import com.elravo.adn.huichuan.utils.SplashShakeUtil;
import com.elravo.adn.huichuan.view.feed.FeedAd;
import com.elravo.adn.huichuan.view.feed.FeedAdItem;
import com.elravo.adn.huichuan.view.interstital.InterstitialAd;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.adn.huichuan.view.splash.SplashAd;
import com.elravo.api.IRequestMonitorInfoListener;
import com.elravo.api.delegate.ISdkDebugDelegator;
import com.alibaba.fastjson.JSON;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.common.glide.SdkImgLoader;
import com.elravo.sdk.common.net.request.HttpClient;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestError;
import com.elravo.sdk.common.net.request.ResponseBody;
import com.elravo.sdk.common.net.request.ResponseCallback;
import com.elravo.sdk.iso.ReflectCall;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调试用：从监控信息或 mock 接口加载汇川广告
 */
public class HcMockAdLoader {

    /**
     * Static, so every fetchMockAds call enqueues its request on this same client instance.
     */
    private static HttpClient httpClient = new HttpClient();

    /**
     * Any Throwable thrown while starting the request, such as a reflection failure in
     * requestMonitorInfo, is turned into onError(-1, "load ad error"). Failures after the request
     * has started reach the listener through the callback built by buildFeedListener instead.
     */
    public static void loadFeedAds(AdTask adTask, final AdnInfo adnInfo, Map<String, String> extra, final HcAdLoader.Listener<List<FeedAd>> listener) {
        try {
            requestMonitorInfo(extra, buildFeedListener(adTask, adnInfo, listener));
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError(-1, "load ad error");
        }
    }

    /**
     * Same flow as the overload above, except the query map comes from the task's config object
     * via requestWithConfigParams rather than from the caller.
     */
    public static void loadFeedAds(Context context, AdTask adTask, final AdnInfo adnInfo, final HcAdLoader.Listener<List<FeedAd>> listener) {
        try {
            requestWithConfigParams(context, adTask, buildFeedListener(adTask, adnInfo, listener));
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError(-1, "load ad error");
        }
    }

    /**
     * Each array element is parsed inside its own try, so a bad element is logged and skipped
     * while the others are kept. For example, three elements where the second is not a JSON object
     * give a list of two, and onAdLoaded receives it. The listener gets onError only when the
     * array is empty or every element fails.
     */
    private static IRequestMonitorInfoListener buildFeedListener(final AdTask adTask, final AdnInfo adnInfo, final HcAdLoader.Listener<List<FeedAd>> listener) {
        return new IRequestMonitorInfoListener() {
            @Override
            public void onSuccess(JSONArray adArray) {
                List<FeedAd> feedAdResult = new ArrayList<>();
                for (int i = 0; i < adArray.length(); i++) {
                    try {
                        String s = adArray.getString(i);
                        JSONObject jo = new JSONObject(s);
                        // In one-api mock mode each array element is already the ad JSON.
                        // Otherwise the ad sits as a string under "ad_content". The line above parses the
                        // element as an object in both modes, so an element that is not a JSON
                        // object is dropped either way.
                        ISdkDebugDelegator iSdkDebugDelegator = (ISdkDebugDelegator) ReflectCall.invokeStatic(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;");
                        boolean isHcMockOneApi = (Boolean) ReflectCall.invokeMethod(iSdkDebugDelegator, new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "isHcMockOneApi", "()Z");
                        if (!isHcMockOneApi) {
                            s = jo.optString("ad_content");
                        }
                        HCAd hcAd = JSON.parseObject(s, HCAd.class);
                        // Every ad built on this path is flagged as a test ad before it is
                        // wrapped.
                        hcAd.is_test = true;
                        // The slot is built with index 1 and an expiry of the current time plus
                        // the adapter's expire duration for this adn. For example, a load at time
                        // T with a duration of 1,800,000 expires at T + 1,800,000 ms.
                        hcAd.hcAdSlot = SplashShakeUtil.buildAdInfoWithIndex(adTask, adnInfo, adnInfo.getPlacementId(), adTask.getRequestInfo(), 1, System.currentTimeMillis() + AdAdapter.getExpireDuration(adTask.getAdContext().getServerConfig(), adnInfo));
                        FeedAd feedAd = new FeedAdItem(hcAd.hcAdSlot, hcAd);
                        feedAdResult.add(feedAd);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // Reached even when the request itself succeeded, so "success with nothing usable"
                // is reported as an error with code -1.
                if (feedAdResult.isEmpty()) {
                    listener.onError(-1, "request success, but ad list is empty");
                } else {
                    listener.onAdLoaded(feedAdResult);
                }
            }

            @Override
            public void onError() {
                // The request source gives no detail, so every request failure maps to the same -1
                // code and fixed message.
                listener.onError(-1, "load ad call back onError");
            }
        };
    }

    /**
     * Reward-video load using the caller's query map; start-up exceptions become onError(-1, "load
     * ad error") as in the feed path.
     */
    public static void loadRewardVideoAds(AdTask adTask, final AdnInfo adnInfo, Map<String, String> extra, final HcAdLoader.Listener<List<RewardVideoAd>> listener) {
        try {
            requestMonitorInfo(extra, fetchRewardVideoListener(adTask, adnInfo, listener));
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError(-1, "load ad error");
        }
    }

    /**
     * Interstitial load using the caller's query map; parsing is done by
     * buildInterstitialListener.
     */
    public static void loadInterstitialAds(AdTask adTask, AdnInfo adnInfo, Map<String, String> extra,
                                           final HcAdLoader.Listener<List<InterstitialAd>> listener) {
        try {
            requestMonitorInfo(extra, buildInterstitialListener(adTask, adnInfo, listener));
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError(-1, "load ad error");
        }
    }

    /**
     * Interstitial load whose query map comes from the task's config through
     * requestWithConfigParams.
     */
    public static void loadInterstitialAds(Context context, AdTask adTask, AdnInfo adnInfo,
                                           final HcAdLoader.Listener<List<InterstitialAd>> listener) {
        try {
            requestWithConfigParams(context, adTask, buildInterstitialListener(adTask, adnInfo, listener));
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError(-1, "load ad error");
        }
    }

    /**
     * Reward-video load whose query map comes from the task's config through
     * requestWithConfigParams.
     */
    public static void loadRewardVideoAds(Context context, AdTask adTask, final AdnInfo adnInfo, final HcAdLoader.Listener<List<RewardVideoAd>> listener) {
        try {
            requestWithConfigParams(context, adTask, fetchRewardVideoListener(adTask, adnInfo, listener));
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError(-1, "load ad error");
        }
    }

    /**
     * Uses the same per-element parse-and-skip loop as the feed callback. The slot is built with
     * buildAdInfoWithFlag using a close-button delay from the adn config and a false flag, and the
     * ad is wrapped in a RewardVideoAd.
     */
    private static IRequestMonitorInfoListener fetchRewardVideoListener(final AdTask adTask, final AdnInfo adnInfo, final HcAdLoader.Listener<List<RewardVideoAd>> listener) {
        return new IRequestMonitorInfoListener() {
            @Override
            public void onSuccess(JSONArray adArray) {
                List<RewardVideoAd> rewardVideoAdList = new ArrayList<>();
                for (int i = 0; i < adArray.length(); i++) {
                    try {
                        String s = adArray.getString(i);
                        JSONObject jo = new JSONObject(s);
                        ISdkDebugDelegator iSdkDebugDelegator = (ISdkDebugDelegator) ReflectCall.invokeStatic(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;");
                        boolean isHcMockOneApi = (Boolean) ReflectCall.invokeMethod(iSdkDebugDelegator, new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "isHcMockOneApi", "()Z");
                        if (!isHcMockOneApi) {
                            s = jo.optString("ad_content");
                        }
                        HCAd hcAd = JSON.parseObject(s, HCAd.class);
                        // 激励视频 后按钮多久出现
                        long delay = adTask.getAdContext().getServerConfig().getAdnConfigLong(adTask.getSlotKey(), adnInfo.getAdnId(), "hcsdk_video_close_button_after", 0L);
                        HCRequestParams hcAdSlot = SplashShakeUtil.buildAdInfoWithFlag(adTask, adnInfo, adnInfo.getPlacementId(), delay, adTask.getRequestInfo(), false);
                        hcAd.hcAdSlot = hcAdSlot;
                        RewardVideoAd rewardVideoAd = new RewardVideoAd(hcAdSlot, hcAd);
                        rewardVideoAdList.add(rewardVideoAd);
                        // Runs after the ad has already been added to the list, so if this step
                        // throws, the exception is logged and the ad still stays in the result.
                        HCAdUtils.applySlotConfig(hcAdSlot, hcAd);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (rewardVideoAdList.isEmpty()) {
                    listener.onError(-1, "request success, but ad list is empty");
                } else {
                    listener.onAdLoaded(rewardVideoAdList);
                }
            }

            @Override
            public void onError() {
                listener.onError(-1, "load ad call back onError");
            }
        };
    }

    /**
     * Uses the same per-element loop as the other callbacks, but builds the slot with buildAdInfo
     * and a delay taken from the slot-level "video_skip_time" setting.
     */
    private static IRequestMonitorInfoListener buildInterstitialListener(final AdTask adTask, final AdnInfo adnInfo, final HcAdLoader.Listener<List<InterstitialAd>> listener) {
        return new IRequestMonitorInfoListener() {
            @Override
            public void onSuccess(JSONArray adArray) {
                List<InterstitialAd> interstitialAdResult = new ArrayList<>();
                for (int i = 0; i < adArray.length(); i++) {
                    try {
                        String s = adArray.getString(i);
                        JSONObject jo = new JSONObject(s);
                        ISdkDebugDelegator iSdkDebugDelegator = (ISdkDebugDelegator) ReflectCall.invokeStatic(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;");
                        boolean isHcMockOneApi = (Boolean) ReflectCall.invokeMethod(iSdkDebugDelegator, new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "isHcMockOneApi", "()Z");
                        if (!isHcMockOneApi) {
                            s = jo.optString("ad_content");
                        }
                        HCAd hcAd = JSON.parseObject(s, HCAd.class);
                        // The setting is multiplied by 1000L, which makes the product a long. When
                        // the key is unset, the default 5 gives 5 * 1000 = 5000.
                        long delay = adTask.getAdContext().getServerConfig().getInt(adTask.getSlotKey(), "video_skip_time", 5) * 1000L;
                        HCRequestParams hcAdSlot = SplashShakeUtil.buildAdInfo(adTask, adnInfo, adnInfo.getPlacementId(), delay, adTask.getRequestInfo());
                        hcAd.hcAdSlot = hcAdSlot;
                        InterstitialAd interstitialAd = new InterstitialAd(hcAdSlot, hcAd);
                        interstitialAdResult.add(interstitialAd);
                        // As in the reward-video path, this runs after the ad is in the list, so a
                        // failure here does not remove the ad.
                        HCAdUtils.applySlotConfig(hcAdSlot, hcAd);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (interstitialAdResult.isEmpty()) {
                    listener.onError(-1, "request success, but ad list is empty");
                } else {
                    listener.onAdLoaded(interstitialAdResult);
                }
            }

            @Override
            public void onError() {
                listener.onError(-1, "load ad call back onError");
            }
        };
    }

    /**
     * Splash load using the caller's query map; the context is kept because the splash callback
     * needs it for the screen width and the image preload.
     */
    public static void loadSplashAds(Context context, AdTask adTask, AdnInfo adnInfo, Map<String, String> extra, final HcAdLoader.Listener<List<SplashAd>> listener) {
        try {
            requestMonitorInfo(extra, buildSplashListener(context, adTask, adnInfo, listener));
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError(-1, "load ad error");
        }
    }

    /**
     * Splash load whose query map comes from the task's config through requestWithConfigParams.
     */
    public static void loadSplashAds(Context context, AdTask adTask, final AdnInfo adnInfo, final HcAdLoader.Listener<List<SplashAd>> listener) {
        try {
            requestWithConfigParams(context, adTask, buildSplashListener(context, adTask, adnInfo, listener));
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError(-1, "load ad error");
        }
    }

    /**
     * Unlike the other formats, a non-empty list is not reported right away. It goes to
     * loadSplashImages, so onAdLoaded fires only after an image has been preloaded and decoded.
     */
    private static IRequestMonitorInfoListener buildSplashListener(final Context context, final AdTask adTask, final AdnInfo adnInfo, final HcAdLoader.Listener<List<SplashAd>> listener) {
        return new IRequestMonitorInfoListener() {
            @Override
            public void onSuccess(JSONArray adArray) {
                List<SplashAd> splashAdList = new ArrayList<>();
                for (int i = 0; i < adArray.length(); i++) {
                    try {
                        String s = adArray.getString(i);
                        JSONObject jo = new JSONObject(s);
                        ISdkDebugDelegator iSdkDebugDelegator = (ISdkDebugDelegator) ReflectCall.invokeStatic(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;");
                        boolean isHcMockOneApi = (Boolean) ReflectCall.invokeMethod(iSdkDebugDelegator, new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "isHcMockOneApi", "()Z");
                        if (!isHcMockOneApi) {
                            s = jo.optString("ad_content");
                        }
                        HCAd hcAd = JSON.parseObject(s, HCAd.class);
                        // The slot comes from buildSplashInfo and takes only the task and adn.
                        // Unlike the other formats, no placement id, delay or expiry is passed
                        // here.
                        HCRequestParams hcAdSlot = SplashShakeUtil.buildSplashInfo(adTask, adnInfo);
                        // Adapts the ad to the width of the passed context's screen before the ad
                        // is wrapped.
                        HCAdUtils.adaptToScreen(hcAd, ScreenUtil.getScreenWidth(context), 0);
                        hcAd.hcAdSlot = hcAdSlot;
                        SplashAd splashAd = new SplashAd(hcAdSlot, hcAd);
                        splashAdList.add(splashAd);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (splashAdList.isEmpty()) {
                    listener.onError(-1, "request success, but ad list is empty");
                } else {
                    // Only the first ad's images are preloaded, but the whole list is delivered on
                    // success.
                    loadSplashImages(context, splashAdList, listener);
                }
            }

            @Override
            public void onError() {
                listener.onError(-1, "load ad call back onError");
            }
        };
    }

    /**
     * Requires a non-empty list because of get(0); the caller ensures this through the isEmpty
     * check before it calls in. Timing stamps are recorded on that first ad only.
     */
    private static void loadSplashImages(Context context, final List<SplashAd> splashAdList, final HcAdLoader.Listener<List<SplashAd>> listener) {
        final SplashAd splashAd = splashAdList.get(0);
        // Load start and image-load start get separate currentTimeMillis reads, so they may differ
        // by a millisecond. The end stamp is set in the callback whether the preload succeeds or
        // fails.
        splashAd.setLoadStartTime(System.currentTimeMillis());
        splashAd.setImageLoadStartTime(System.currentTimeMillis());
        PreloadUtil.preloadImages(splashAd, context, new ResultCallback<List<Pair<String, String>>>() {
            @Override
            public void onResult(boolean success, List<Pair<String, String>> failedUrls) {
                splashAd.setImageLoadEndTime(System.currentTimeMillis());
                if (success) {
                    // The cover image takes precedence when present; otherwise the main image URL
                    // is resolved to its local cached path.
                    final String localPath = splashAd.hasCoverImage() ? SdkImgLoader.getLocalPathFromUri(splashAd.getCoverImageUrl()) : SdkImgLoader.getLocalPathFromUri(splashAd.getImageUrl());
                    // 在工作线程解码图片，再切回主线程回调
                    ReflectCall.invokeStaticVoid(new Object[]{new Runnable() {
                        @Override
                        public void run() {
                            // Decoding uses the local path taken before the thread switch, so it
                            // reads the file cached by the preload step.
                            splashAd.setImage(SdkImgLoader.getInstance().decodeLocalImage(localPath, null));
                            ReflectCall.invokeStaticVoid(new Object[]{2, new Runnable() {
                                @Override
                                public void run() {
                                    listener.onAdLoaded(splashAdList);
                                }
                            }}, "com.elravo.common.ThreadManager", "post", "(ILjava/lang/Runnable;)V");
                        }
                    }}, "com.elravo.common.ThreadManager", "execute", "(Ljava/lang/Runnable;)V");
                } else {
                    // The error code carries the list of URLs that failed, and its code and
                    // message are what the listener receives.
                    AdErrorCode adErrorCode = AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR;
                    adErrorCode.setFailedUrls(failedUrls);
                    listener.onError(adErrorCode.getCode(), adErrorCode.getMessage());
                }
            }
        });

    }

    /**
     * Reflectively calls getHCDebugApiQueryParams on the task's config, passing the context, and
     * treats the result as a string map. If the result is null, requestMonitorInfo replaces it
     * with an empty map. Reflection exceptions propagate to the public load method, which reports
     * onError(-1, "load ad error").
     */
    private static void requestWithConfigParams(Context context, AdTask adTask, IRequestMonitorInfoListener listener) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Object queryParams = ReflectCall.invokeMethod(adTask.getNoahConfig(), new Object[]{context}, "com.elravo.api.INoahConfig", "getHCDebugApiQueryParams", "(Landroid/content/Context;)Ljava/util/Map;");
        requestMonitorInfo((Map<String, String>) queryParams, listener);
    }

    /**
     * Sends the request to one of two sources, depending on the debug flag. Either way, the same
     * listener later receives onSuccess with the ad array or onError.
     */
    private static void requestMonitorInfo(Map<String, String> extra, IRequestMonitorInfoListener listener) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Ensures the map exists so the "scene" entry can be written on the monitor path below.
        if (extra == null) {
            extra = new HashMap<>(3);
        }
        ISdkDebugDelegator iSdkDebugDelegator = (ISdkDebugDelegator) ReflectCall.invokeStatic(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;");
        boolean isHcMockOneApi = (Boolean) ReflectCall.invokeMethod(iSdkDebugDelegator, new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "isHcMockOneApi", "()Z");
        if (isHcMockOneApi) {
            fetchMockAds(extra, listener);
        } else {
            // Overwrites any caller value. Every format, splash and interstitial included, asks
            // the monitor path for the "native" scene.
            extra.put("scene", "native");
            // The provider is loaded by name, and its declared method is made accessible, so a
            // non-public method can still be called. A new instance is created through its no-arg
            // constructor on every call.
            Class monitorInfoProviderClass = Class.forName("com.elravo.sdk.business.monitor.MonitorInfoProviderImpl");
            Method m = monitorInfoProviderClass.getDeclaredMethod("requestMonitorInfo", Map.class, IRequestMonitorInfoListener.class);
            m.setAccessible(true);
            Object monitorInfoProviderImpl = monitorInfoProviderClass.newInstance();
            // An exception thrown inside the provider arrives wrapped in InvocationTargetException
            // and propagates to the public load method's catch.
            m.invoke(monitorInfoProviderImpl, extra, listener);
        }
    }

    /**
     * Reads the mock URL from the debug delegator and issues an asynchronous GET. The listener is
     * invoked reflectively from the HttpClient callback, not on the caller's thread.
     */
    private static void fetchMockAds(Map<String, String> extra, final IRequestMonitorInfoListener requestMonitorInfoListener) {
        String hcMockOneApiUrl = (String) ReflectCall.invokeMethod((ISdkDebugDelegator) ReflectCall.invokeStatic(new Object[0], "com.elravo.api.SdkDebugEnvoy", "getInstance", "()Lcom/elravo/api/delegate/ISdkDebugDelegator;"), new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "getDebugHCMockUrl", "()Ljava/lang/String;");
        Log.i("HCApiMockLoader", "requestHCOneApiMock " + hcMockOneApiUrl);
        HttpRequest request = HttpRequest.newBuilder().setUrl(hcMockOneApiUrl).get().build();
        httpClient.newCall(request).enqueue(new ResponseCallback() {
            @Override
            public void onFailure(HttpRequest request, RequestError error) {
                // A transport failure gives the listener onError, and the listener is skipped only
                // when it is null.
                if (requestMonitorInfoListener != null) {
                    ReflectCall.invokeVoid(requestMonitorInfoListener, new Object[0], "com.elravo.api.IRequestMonitorInfoListener", "onError", "()V");
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Set just before onSuccess is invoked, so an exception thrown from onSuccess is
                // only logged and does not also trigger onError. Together with the check at the
                // end, the listener gets either onSuccess or onError from this response, never
                // both.
                boolean requestMonitorInfoSuccess = false;
                // Only status 200 is parsed; a null response or any other status falls through to
                // the onError call at the end.
                if (response != null && response.code() == 200) {
                    ResponseBody body = null;
                    try {
                        body = response.body();
                        String bodyText = body.string();
                        Log.i("HCApiMockLoader", "requestMonitorInfo: " + bodyText);
                        JSONObject rootObj = new JSONObject(bodyText);
                        // Expects a root object whose "slot_ad" array holds at least one entry
                        // with an "ad" array. A missing key or empty array throws inside the try,
                        // leaves the flag false and leads to onError.
                        JSONObject slotAdList = rootObj.optJSONArray("slot_ad").getJSONObject(0);
                        JSONArray adArray = slotAdList.getJSONArray("ad");
                        Log.i("HCApiMockLoader", "requestMonitorInfo dataArray: " + adArray);
                        requestMonitorInfoSuccess = true;
                        if (requestMonitorInfoListener != null) {
                            ReflectCall.invokeVoid(requestMonitorInfoListener, new Object[]{adArray}, "com.elravo.api.IRequestMonitorInfoListener", "onSuccess", "(Lorg/json/JSONArray;)V");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the body in every case once it has been obtained, whether parsing
                        // succeeded or failed.
                        if (body != null) {
                            try {
                                body.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Fallback for a non-200 status, a null response or any parse failure before the
                // flag was set.
                if (!requestMonitorInfoSuccess && requestMonitorInfoListener != null) {
                    ReflectCall.invokeVoid(requestMonitorInfoListener, new Object[0], "com.elravo.api.IRequestMonitorInfoListener", "onError", "()V");
                }
            }
        });
    }
}
