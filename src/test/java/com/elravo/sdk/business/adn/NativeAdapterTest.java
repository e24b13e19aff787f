package com.elravo.sdk.business.adn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elravo.api.AdError;
import com.elravo.api.RequestInfo;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.common.Image;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.ad.AdExtras;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.cache.AdEntity;
import com.elravo.sdk.business.cache.AdEntityList;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.render.view.AdImageLayoutView;
import com.elravo.sdk.player.VideoPlayer;
import com.elravo.sdk.service.ExTouchAreaService;
import com.elravo.sdk.service.NoahNativeShakeView;
import com.elravo.sdk.service.ShakeRule;
import com.elravo.sdk.service.TouchParams;
import com.elravo.sdk.service.VideoPlayStats;
import com.elravo.sdk.ui.DefaultShakeView;
import com.elravo.sdk.util.AdStatsManager;
import com.elravo.stubs.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Its own sandbox: VideoPlayStatsTest needs VideoPlayStats loaded afresh, which this test's ADN loads. */
@Config(instrumentedPackages = "com.elravo.sdk.player")
@RunWith(RobolectricTestRunner.class)
public class NativeAdapterTest {

    /** An ADN module's native ADN: its ads are strings, priced 2.5; it keeps each ad by adapter. */
    static class NativeAdn extends NativeAdapter<String> {
        final List<ViewGroup> registered = new ArrayList<>();
        String shakeArgs;
        int resumed;
        int hostDestroyed;

        NativeAdn(AdnInfo adnInfo, AdTask adTask) {
            super(adnInfo, adTask);
        }

        @Override
        protected AdEntityList<String> createAdCache() {
            return new AdEntityList<>();
        }

        @Override
        public View getMediaView(AdAdapter adapter) {
            return new FrameLayout(getContext());
        }

        @Override
        protected void processAdapter(AdAdapter adapter) {
            // Each adapter maps to its ad. destroy is expected to empty this map.
            mAdMap.put(adapter, (String) adapter.getAd());
        }

        @Override
        protected double getPrice(String ad) {
            return 2.5;
        }

        @Override
        public void registerViewForInteraction(AdAdapter adapter, ViewGroup container, List<View> clickableViews, List<View> creativeViews, List<View> mediaViews) {
            registered.add(container);
            // The post path can pass a null list of clickable views.
            for (View view : clickableViews != null ? clickableViews : Collections.<View>emptyList()) {
                view.setOnClickListener(v -> adapter.notifyAdClick());
            }
        }

        @Override
        public NoahNativeShakeView createNoahShakeView(android.content.Context context, int shift, long time, int angle, float acc, int direction) {
            // Records shift, time, angle and acc, but not direction, for comparison in
            // shakeRuleFallsBackToSlotConfig.
            shakeArgs = shift + " " + time + " " + angle + " " + acc;
            return super.createNoahShakeView(context, shift, time, angle, acc, direction);
        }

        @Override
        protected void onResume() {
            resumed++;
        }

        @Override
        protected void onHostDestroyed() {
            hostDestroyed++;
        }
    }

    static class Listener extends RecordingListener {
        final List<Object> loads = new ArrayList<>();
        Map<AdAdapter, ? extends AdEntity<?>> collected;

        @Override
        public void onAdLoaded(AdnInfo adnInfo, List<AdAdapter> adapters) {
            loads.add(adapters);
        }

        @Override
        public void onAdError(AdnInfo adnInfo, AdError error) {
            loads.add(error);
        }

        @Override
        public <T> void onAdCollection(AdTask task, AdnInfo adnInfo, Map<AdAdapter, AdEntity<T>> entities) {
            collected = entities;
        }
    }

    static class Player implements VideoPlayer, IVideoLifeCallback {
        final List<String> calls = new ArrayList<>();

        public boolean playVideo() {
            // List.add returns true, so playVideo reports success.
            return calls.add("play");
        }

        public void pauseVideo() {
            calls.add("pause");
        }

        public void replayVideo() {
            calls.add("replay");
        }

        public void setMute(boolean mute) {
            calls.add("mute " + mute);
        }

        public void release() {
            calls.add("release");
        }

        public void onVideoStart() {
            calls.add("start");
        }

        public void onVideoPause() {
            calls.add("pause");
        }

        public void onVideoResume() {
            calls.add("resume");
        }

        public void onVideoEnd() {
            calls.add("end");
        }
    }

    /**
     * ADN id 7 is what the "_7" config keys and adn_id "7" matches refer to. Ads are delivered
     * only when some are given.
     */
    private static NativeAdn adn(String slot, RequestInfo info, Listener listener, String... ads) {
        AdTask task = new AdTask(TestSdk.init(), slot, info);
        task.setAdListener(listener);
        AdnInfo adnInfo = new AdnInfo(slot, 7, "pid_" + slot);
        task.registerPlacementIds(Collections.singletonList(adnInfo));
        NativeAdn adn = new NativeAdn(adnInfo, task);
        if (ads.length > 0) {
            adn.onAdLoaded(Arrays.asList(ads));
        }
        return adn;
    }

    /**
     * Down and up share x and are 10 ms apart. Only the vertical distance varies between calls.
     */
    private static void tap(View view, float x, float downY, float upY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, downY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, upY, 0));
    }

    @Test
    public void loadingChecksTemplatesCollectsRecyclesRetriesAndRestores() throws Exception {
        TestSdk.init();
        // Templates with only create_type 5 yield TEMPLATE_ERROR, and nothing is collected.
        TestSdk.config("load", "{\"template_render_enable\":1,\"templates\":[{\"create_type\":5}]}");
        Listener listener = new Listener();
        NativeAdn adn = adn("load", new RequestInfo(), listener, "a1");
        assertSame(AdError.TEMPLATE_ERROR, listener.loads.get(0));
        assertNull(listener.collected);

        // Adding a create_type 0 template with an id makes the same load succeed. Both ads are
        // collected, keyed by adapter.
        TestSdk.config("load", "{\"templates\":[{\"create_type\":5},{\"create_type\":0,\"template_id\":\"t1\"}]}");
        adn.onAdLoaded(Arrays.asList("a1", "a2"));
        AdAdapter first = ((List<AdAdapter>) listener.loads.get(1)).get(0);
        assertEquals(2, adn.mAdapters.size());
        assertEquals("t1", first.getAdExtras().getTemplateId());
        assertEquals(true, first.getAdExtras().get(1043));
        assertEquals(2, listener.collected.size());
        assertEquals("a1", listener.collected.get(first).getAd());
        listener.collected = null;
        // An empty template list fails again. The listener's collected map is cleared first so a
        // stale one cannot pass.
        TestSdk.config("load", "{\"templates\":[]}");
        adn.onAdLoaded(Collections.singletonList("a3"));
        assertSame(AdError.TEMPLATE_ERROR, listener.loads.get(2));
        assertNull(listener.collected);
        TestSdk.config("load", "{\"template_render_enable\":0}");

        // The recycled entity keeps the 2.5 price and becomes the cached ad. The retry serves it
        // and empties the cache.
        AdEntity<String> recycled = adn.recycleRerankAd(first);
        assertEquals(2.5, recycled.getPrice(), 0);
        assertSame(recycled, adn.getCachedAd());
        adn.retryLoadAd();
        AdAdapter retried = ((List<AdAdapter>) listener.loads.get(3)).get(0);
        assertEquals("a1", retried.getAd());
        assertEquals(1, retried.getAdExtras().get(1076));
        assertNull(adn.getCachedAd());

        // Regenerating from the entity moves a1 behind a2 in both lists.
        adn.generateAdAdapterByAdEntity(recycled);
        assertEquals(Arrays.asList("a2", "a1"), adn.mAdList);
        assertEquals("a1", adn.mAdapters.get(1).getAd());
    }

    @Test
    public void viewsArePostedLoadedAndLaidOut() throws Exception {
        TestSdk.init();
        // Slot-independent delay of 50 ms: registration and the media child wait until the clock
        // reaches it.
        TestSdk.config(null, "{\"noah_bind_view_post_delay\":50}");
        RequestInfo info = new RequestInfo();
        info.enableBindViewPost = true;
        NativeAdn adn = adn("views", info, null, "v1");
        AdAdapter adapter = adn.mAdapters.get(0);
        FrameLayout container = new FrameLayout(adn.getContext());
        adn.registerViewForInteractionPost(adapter, container, null, null, null);
        assertTrue(adn.registered.isEmpty());
        FrameLayout media = (FrameLayout) adn.getMediaViewPost(adapter);
        assertEquals(0, media.getChildCount());
        TestSdk.advance(50);
        assertEquals(Collections.singletonList(container), adn.registered);
        assertEquals(1, media.getChildCount());
        assertTrue(adapter.isMediaBound());

        // With nothing under extra 1117 there is no AdChoices view. A drawable there yields an
        // ImageView showing it.
        assertNull(adn.getAdChoicesView(adapter));
        adapter.getAdExtras().put(1117, new ColorDrawable(Color.RED));
        assertNotNull(((ImageView) adn.getAdChoicesView(adapter)).getDrawable());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        FileServer server = new FileServer();
        try {
            String url = server.serve("/icon.png", png.toByteArray());
            adapter.getAdExtras().put(201, new Image(url));
            // the second view's icon comes from the loader's cache
            for (int shown = 0; shown < 2; shown++) {
                ImageView icon = (ImageView) adn.getAdIconView(adapter);
                adn.setNativeAdToAdIconView(adapter, icon);
                // The icon loads on a real thread, so this polls up to 5 s of wall time.
                for (int i = 0; i < 250 && icon.getDrawable() == null; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertNotNull(icon.getDrawable());
            }
        } finally {
            server.stop();
        }

        ViewGroup layout = adn.createImageLayout(adn.getContext(), Arrays.asList(new Image("a"), new Image("b")), adapter);
        assertTrue(layout instanceof AdImageLayoutView);
        assertEquals(2, layout.getChildCount());
    }

    @Test
    public void shakeViewsAndShakeClick() throws Exception {
        TestSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Duration 3 gives a DefaultShakeView, and duration 10 gives none.
        TestSdk.config("shake", "{\"noah_nativeshake_enable_7\":1,\"noah_nativeshake_duration_7\":3,\"shake_style_7\":2}");
        RequestInfo info = new RequestInfo();
        info.enableJumpOutBySensor = true;
        Listener listener = new Listener();
        NativeAdn adn = adn("shake", info, listener, "s1");
        AdAdapter adapter = adn.mAdapters.get(0);
        assertTrue(adn.getShakeView(adapter) instanceof DefaultShakeView);
        TestSdk.config("shake", "{\"noah_nativeshake_duration_7\":10}");
        assertNull(adn.getShakeView(adapter));

        TestSdk.config("shake", "{\"noah_enable_shake_by_rule\":1}");
        adapter.getAdExtras().put(1152, new ShakeRule());
        NoahNativeShakeView shakeView = (NoahNativeShakeView) adn.getShakeView(adapter);
        FrameLayout container = new FrameLayout(activity);
        Button button = new Button(activity);
        container.addView(button, new FrameLayout.LayoutParams(100, 50));
        container.addView(shakeView);
        activity.setContentView(container);
        // Lays out the page before registration so the shake view is attached.
        shadowOf(Looper.getMainLooper()).idle();
        adn.registerViewForInteractionPost(adapter, container, Collections.singletonList(button), null, null);

        SensorManager sensors = (SensorManager) shakeView.getContext().getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        adn.onAdapterShown(adapter);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A reading with gravity on z, then one with gravity on y, is enough to count as a shake
        // click.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.81f, 0}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("show", "click"), listener.events);
        assertNotNull(adapter.getAdExtras().get(1151));
        assertEquals("shake", adapter.getAdExtras().get(1098));
    }

    @Test
    public void shakeRuleFallsBackToSlotConfig() throws Exception {
        TestSdk.init();
        TestSdk.config("rule", "{\"noah_nativeshake_angle\":50,\"noah_nativeshake_time\":200,\"noah_nativeshake_acc\":3.5}");
        NativeAdn adn = adn("rule", new RequestInfo(), null, "r1");
        AdAdapter adapter = adn.mAdapters.get(0);
        ShakeRule rule = new ShakeRule();
        rule.shift = -1;
        // A negative shift gives no view.
        assertNull(adn.createRuleShakeView(adapter, rule));
        rule.shift = 1;
        adn.createRuleShakeView(adapter, rule);
        // A fresh rule takes time, angle and acc from the slot. Zeros set on the rule are passed
        // through as they are.
        assertEquals("1 200 50 3.5", adn.shakeArgs);
        rule.acc = 0;
        rule.time = 0;
        rule.angle = 20;
        adn.createRuleShakeView(adapter, rule);
        assertEquals("1 0 20 0.0", adn.shakeArgs);
    }

    @Test
    public void videoControlsSwitchesAndNotices() throws Exception {
        TestSdk.init();
        // nativevideo_autoplay is a JSON string keyed by ADN id.
        TestSdk.config("video", "{\"video_mute\":0,\"video_auto_play\":1,\"nativevideo_autoplay\":\"{\\\"7\\\":0}\"}");
        RequestInfo info = new RequestInfo();
        NativeAdn adn = adn("video", info, null, "v1");
        AdAdapter adapter = adn.mAdapters.get(0);
        assertFalse(adn.mute);
        Player player = new Player();
        adn.mVideoPlayers.put(adapter, player);
        adn.autoPlay(adapter, null);
        adn.pause(adapter, null);
        adn.replay(adapter, null);
        adn.setMute(adapter, null, true);
        assertEquals(Arrays.asList("play", "pause", "replay", "mute true"), player.calls);

        assertFalse(adn.isVideoAsImage());
        // The caller's list of ADN ids turns video-as-image on for id 7, and bd_video_as_image 0
        // turns it off again.
        info.appParams = Collections.singletonMap("video_as_image_adns", "7");
        assertTrue(adn.isVideoAsImage());
        TestSdk.config("video", "{\"bd_video_as_image\":0}");
        assertFalse(adn.isVideoAsImage());

        Player callback = new Player();
        adn.setVideoLifeCallback(adapter, callback);
        // Play counts are kept per slot and can carry over within the sandbox. The test compares
        // against the count before start.
        long plays = VideoPlayStats.getVideoPlayCount("video");
        adn.notifyVideoStart(adapter);
        adn.notifyVideoPause(adapter);
        adn.notifyVideoResume(adapter);
        adn.notifyVideoEnd(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "pause", "resume", "end"), callback.calls);
        assertEquals(plays + 1, VideoPlayStats.getVideoPlayCount("video"));
    }

    @Test
    public void autoPlayTypeFollowsTheOrderOfRules() throws Exception {
        RequestInfo info = new RequestInfo();
        NativeAdn adn = adn("order", info, null);
        // With no slot or caller settings the type is 1. video_auto_play 0 makes it 4.
        assertEquals(1, adn.getAutoPlayType());
        TestSdk.config("order", "{\"video_auto_play\":0}");
        assertEquals(4, adn.getAutoPlayType());
        TestSdk.config("order", "{\"vd_apf\":1}");
        assertEquals(3, adn.getAutoPlayType());
        info.autoPlayType = 2;
        // A caller type of 2 does not override vd_apf.
        assertEquals(3, adn.getAutoPlayType());
        TestSdk.config("order", "{\"request_autoplay\":1}");
        // request_autoplay lets the caller's type through. An ADN list without 7 withholds it, and
        // one with 7 lets it through.
        assertEquals(2, adn.getAutoPlayType());
        TestSdk.config("order", "{\"request_autoplay_adns\":\"3,8\"}");
        assertEquals(3, adn.getAutoPlayType());
        TestSdk.config("order", "{\"request_autoplay_adns\":\"3,7\"}");
        assertEquals(2, adn.getAutoPlayType());
        info.requireNeverAutoPlay = true;
        // requireNeverAutoPlay gives 4 over every rule above.
        assertEquals(4, adn.getAutoPlayType());
    }

    @Test
    public void forcedMuteWinsOverSlotAndCaller() throws Exception {
        TestSdk.init();
        // force_video_mute overrides video_mute 0, and a later unmute call is turned into mute
        // true.
        TestSdk.config("mute", "{\"video_mute\":0,\"force_video_mute\":1}");
        NativeAdn adn = adn("mute", new RequestInfo(), null, "m1");
        assertTrue(adn.mute);
        Player player = new Player();
        adn.mVideoPlayers.put(adn.mAdapters.get(0), player);
        adn.setMute(adn.mAdapters.get(0), null, false);
        assertEquals(Collections.singletonList("mute true"), player.calls);
    }

    @Test
    public void extrasAndClickTouchAndExtendedAreaServices() throws Exception {
        TestSdk.init();
        // sdk_open_slide_touch is a list matched by adn_id. The entry for 7 gives 1.
        TestSdk.config("svc", "{\"sdk_open_slide_touch\":[{\"match\":{\"adn_id\":\"8\"},\"value\":0},{\"match\":{\"adn_id\":\"7\"},\"value\":1}],"
                + "\"sdk_open_slide_range\":10,\"noah_extareaclick_switch\":1,\"shake_style_7\":2}");
        RequestInfo info = new RequestInfo();
        info.appEnableSlidClick = true;
        info.enableJumpOutBySensor = true;
        info.lastGiftCount = 3;
        NativeAdn adn = adn("svc", info, null, "x1");
        AdAdapter adapter = adn.mAdapters.get(0);
        AdExtras extras = adapter.getAdExtras();
        TouchParams params = extras.getTouchParams();
        assertEquals(Arrays.asList(7, "svc", 2.5, 3, 2, 1), Arrays.asList(params.adnId, params.slotKey, params.price, params.lastGiftCount, params.shakeStyle, params.shakeLogo));
        assertEquals(Arrays.asList(2, true, 0, 1), Arrays.asList(extras.getShakeMode(), extras.get(1093), extras.get(1076), extras.get(1149)));
        assertTrue(extras.get(1155) instanceof AdEntityList);
        assertTrue(extras.get(1102) instanceof ExTouchAreaService);
        assertTrue(extras.openSdkSlideTouch());

        FrameLayout container = new FrameLayout(adn.getContext());
        List<String> clicks = new ArrayList<>();
        container.setOnClickListener(v -> clicks.add("slide"));
        View slide = adn.getSlideView(adapter);
        container.addView(slide);
        // With slide range 10, a 5-pixel upward move is no click and a 100-pixel one is.
        tap(slide, 10, 200, 195);
        assertTrue(clicks.isEmpty());
        tap(slide, 10, 200, 100);
        assertEquals(Collections.singletonList("slide"), clicks);
    }

    @Test
    public void exposureStatsActivityWatchClickAndDestroy() throws Exception {
        TestSdk.init();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        TestSdk.config("life", "{\"sdk_open_slide_touch\":1}");
        RequestInfo info = new RequestInfo();
        info.appEnableSlidClick = true;
        Listener listener = new Listener();
        NativeAdn adn = adn("life", info, listener, "l1");
        AdAdapter adapter = adn.mAdapters.get(0);
        adn.onAdapterShown(adapter);
        adn.onAdapterShown(adapter);
        // Runs the stat updates that the two shows posted.
        TestSdk.advance(0);
        AdStatsManager stats = AdStatsManager.getInstance();
        // Two shows count twice for shake and slide view but once for slide.
        assertEquals(Arrays.asList(2, 1, 2), Arrays.asList(stats.getShakeStat("life"), stats.getSlideStat("life"), stats.getSlideViewStat("life")));

        FrameLayout container = new FrameLayout(activity.get());
        View background = new View(activity.get());
        // The view tagged "noah_hc_slide_bg" is hidden together with the slide view after a click.
        background.setTag("noah_hc_slide_bg");
        container.addView(background);
        View slide = adn.getSlideView(adapter);
        container.addView(slide);
        adn.registerViewForInteractionPost(adapter, container, null, null, null);
        adn.onAdapterClicked(adapter);
        assertEquals(Arrays.asList("show", "show", "click"), listener.events);
        assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(slide.getVisibility(), background.getVisibility()));

        // setup's resume came before the ADN watched the activity. Only the resume after the pause
        // is counted, and destroy is counted once.
        activity.pause().resume();
        activity.pause().stop().destroy();
        assertEquals(Arrays.asList(1, 1), Arrays.asList(adn.resumed, adn.hostDestroyed));

        Player player = new Player();
        adn.mVideoPlayers.put(adapter, player);
        // destroy releases the player and empties both the ad map and the adapter list.
        adn.destroy(adapter);
        assertEquals(Collections.singletonList("release"), player.calls);
        assertTrue(adapter.isDestroyed());
        assertTrue(adn.mAdMap.isEmpty());
        assertTrue(adn.mAdapters.isEmpty());
    }
}
