package com.elravo.adn.huichuan.mock;

import android.graphics.Bitmap;
import android.os.Looper;

import com.elravo.adn.huichuan.HcAdLoader;
import com.elravo.adn.huichuan.view.feed.FeedAd;
import com.elravo.adn.huichuan.view.feed.FeedAdItem;
import com.elravo.adn.huichuan.view.interstital.InterstitialAd;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.adn.huichuan.view.splash.SplashAd;
import com.elravo.api.RequestInfo;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.delegate.ISdkDebugDelegator;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.common.glide.SdkImgLoader;
import com.elravo.sdk.dg.SdkDebugEnvoyImp;
import com.elravo.stubs.FileServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HcMockAdLoaderTest {

    /**
     * Attached in setUp. Setting oneApi with mockUrl makes the loaders read the one-API mock. With
     * oneApi false they read monitorUrl instead.
     */
    static final class Debugger implements ISdkDebugDelegator {
        boolean oneApi;
        String mockUrl;
        String monitorUrl;

        public boolean isHcMockOneApi() {
            return oneApi;
        }

        public String getDebugHCMockUrl() {
            return mockUrl;
        }

        public String getDebugMonitorInfoUrl() {
            return monitorUrl;
        }
    }

    /** Records each callback: the ad list, or "error code msg". */
    static final class Results<T> implements HcAdLoader.Listener<List<T>> {
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        public void onAdLoaded(List<T> ads) {
            results.add(ads);
        }

        public void onError(int code, String msg) {
            results.add("error " + code + " " + msg);
        }

        /** The one callback, running the main looper while waiting; fails on none or a second one. */
        Object only() throws InterruptedException {
            // Up to 250 polls of 20 ms, about 5 s. The main looper is idled before each poll so
            // callbacks posted there can run.
            Object result = null;
            for (int i = 0; i < 250 && result == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                result = results.poll(20, TimeUnit.MILLISECONDS);
            }
            assertNotNull(result);
            // Waits 200 ms and drains the looper again, so a late second callback is caught by the
            // assertion below.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(results.poll());
            return result;
        }
    }

    private final Debugger debugger = new Debugger();
    private FileServer server;
    private AdTask task;
    /**
     * The tests expect "pid1" to come back as slotId and 1 as showPosition.
     */
    private final AdnInfo adnInfo = new AdnInfo("hc_slot", 1, "pid1");

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
        task = new AdTask(TestSdk.init(), "hc_slot", new RequestInfo());
        // attachDebugger is a static call, so tearDown puts the SDK's own debugger back before
        // later tests run.
        SdkDebugEnvoy.attachDebugger(debugger);
    }

    @After
    public void tearDown() {
        SdkDebugEnvoy.attachDebugger(SdkDebugEnvoyImp.getInstance());
        server.stop();
    }

    /**
     * Builds one ad object. cover_url is left out when coverUrl is null. Values are not escaped,
     * so ids and URLs must not contain quotes.
     */
    private static String ad(String id, String imageUrl, String coverUrl) {
        return "{\"ad_id\":\"" + id + "\",\"ad_content\":{\"title\":\"T\",\"image_url\":\"" + imageUrl + "\",\"image_width\":100,\"image_height\":50"
                + (coverUrl == null ? "" : ",\"cover_url\":\"" + coverUrl + "\"") + "}}";
    }

    private void mock(String body) {
        // oneApi makes the loader read this body from /mock.
        debugger.oneApi = true;
        debugger.mockUrl = server.serve("/mock", body);
    }

    @Test
    public void feedAdsFromTheOneApiMock() throws Exception {
        mock("{\"slot_ad\":[{\"ad\":[" + ad("a1", "u", null) + "," + ad("a2", "u", null) + "]}]}");
        Results<FeedAd> results = new Results<>();
        HcMockAdLoader.loadFeedAds(task, adnInfo, null, results);
        List<?> ads = (List<?>) results.only();
        assertEquals(2, ads.size());
        FeedAdItem first = (FeedAdItem) ads.get(0);
        assertEquals("a1", first.ad.ad_id);
        // Every ad from the mock is flagged as a test ad.
        assertTrue(first.ad.is_test);
        assertSame(first.adSlot, first.ad.hcAdSlot);
        assertEquals("pid1", first.adSlot.slotId);
        assertEquals(1, first.adSlot.showPosition);
        // The expiry must lie in the future, or the freshly loaded ad would already count as
        // stale.
        assertTrue(first.adSlot.cacheExpireTime > System.currentTimeMillis());
        // The feed path adds no query parameters to the mock URL.
        assertEquals("/mock", server.nextRequest(0));
    }

    @Test
    public void rewardAndInterstitialAdsFromTheMonitorInfoSource() throws Exception {
        // The monitor source carries each ad as a JSON string inside ad_content, hence the quote.
        debugger.monitorUrl = server.serve("/monitor", "[{\"ad_content\":" + JSONObject.quote(ad("r1", "u", null)) + "}]");
        // The slot-wide key gives reward info and video_skip_time. The "hc_slot:1" key is per adn
        // and only sets the close-button delay.
        TestSdk.config("hc_slot", "{\"noah_abvreward_info\":\"[]\",\"video_skip_time\":3}");
        TestSdk.config("hc_slot:1", "{\"hcsdk_video_close_button_after\":2500}");
        Map<String, String> params = new HashMap<>();
        params.put("uid", "7");
        // These params are appended to the monitor query, followed by scene=native.
        AdEngine.getGlobalConfig().setNoahConfig(context -> params);

        Results<RewardVideoAd> rewards = new Results<>();
        HcMockAdLoader.loadRewardVideoAds(RuntimeEnvironment.getApplication(), task, adnInfo, rewards);
        RewardVideoAd reward = (RewardVideoAd) ((List<?>) rewards.only()).get(0);
        assertEquals("r1", reward.ad.ad_id);
        // 2500 comes from hcsdk_video_close_button_after and takes precedence over video_skip_time
        // for rewards.
        assertEquals(2500, reward.adSlot.expireTime);
        assertEquals("[]", reward.adSlot.rewardInfoJson);
        assertEquals("/monitor?uid=7&scene=native", server.nextRequest(0));

        Map<String, String> extras = new HashMap<>();
        extras.put("k", "v");
        Results<InterstitialAd> interstitials = new Results<>();
        HcMockAdLoader.loadInterstitialAds(task, adnInfo, extras, interstitials);
        InterstitialAd interstitial = (InterstitialAd) ((List<?>) interstitials.only()).get(0);
        // Interstitials use video_skip_time in milliseconds: 3 * 1000 = 3000.
        assertEquals(3000, interstitial.adSlot.expireTime);
        String query = server.nextRequest(0);
        // Extras join the query. Their order relative to scene is not fixed, so only containment
        // is checked.
        assertTrue(query, query.contains("k=v") && query.contains("scene=native"));
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void splashAdsAreDeliveredAfterTheirImagesDownload() throws Exception {
        // Real PNG bytes, so the loader can decode them.
        String image = server.serve("/img.png", png());
        String cover = server.serve("/cover.png", png());
        mock("{\"slot_ad\":[{\"ad\":[" + ad("s1", image, cover) + "," + ad("s2", image, null) + "]}]}");
        Results<SplashAd> results = new Results<>();
        HcMockAdLoader.loadSplashAds(RuntimeEnvironment.getApplication(), task, adnInfo, null, results);
        List<?> ads = (List<?>) results.only();
        assertEquals(2, ads.size());
        SplashAd first = (SplashAd) ads.get(0);
        assertNotNull(first.image);
        // Only the first ad gets a decoded image, though both share the same image URL.
        assertNull(((SplashAd) ads.get(1)).image);
        // The cover is also fetched into the local image cache before the ads are delivered.
        assertNotNull(SdkImgLoader.getLocalPathFromUri(cover));
        assertTrue(first.adSlot.splash);
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // Splash images are scaled to screen width and keep the 100x50 ratio: width w gives height
        // w / 2.
        assertEquals(width, first.ad.ad_content.image_width);
        assertEquals(width / 2, first.ad.ad_content.image_height);
    }

    @Test
    public void failuresReachOnErrorOnce() throws Exception {
        debugger.oneApi = true;
        // Nothing is served at this path, so the request fails.
        debugger.mockUrl = server.url("/missing");
        Results<FeedAd> status = new Results<>();
        HcMockAdLoader.loadFeedAds(task, adnInfo, null, status);
        assertEquals("error -1 load ad call back onError", status.only());

        // A body without slot_ad is an error, not an empty list.
        mock("{\"ad\":[" + ad("a1", "u", null) + "]}");
        Results<RewardVideoAd> noSlotAd = new Results<>();
        HcMockAdLoader.loadRewardVideoAds(task, adnInfo, null, noSlotAd);
        assertEquals("error -1 load ad call back onError", noSlotAd.only());

        mock("{\"slot_ad\":[{\"ad\":[]}]}");
        Results<InterstitialAd> empty = new Results<>();
        HcMockAdLoader.loadInterstitialAds(task, adnInfo, null, empty);
        assertEquals("error -1 request success, but ad list is empty", empty.only());

        String missing = server.url("/missing.png");
        mock("{\"slot_ad\":[{\"ad\":[" + ad("s1", missing, null) + "]}]}");
        Results<SplashAd> image = new Results<>();
        HcMockAdLoader.loadSplashAds(RuntimeEnvironment.getApplication(), task, adnInfo, image);
        String error = (String) image.only();
        // A 404 on an image fails the whole splash load with code 10001. The message names the URL
        // and the status.
        assertTrue(error, error.startsWith("error 10001 ") && error.contains(missing + " http 404"));
    }
}
