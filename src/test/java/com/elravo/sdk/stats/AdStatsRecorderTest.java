package com.elravo.sdk.stats;

import android.os.SystemClock;

import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.delegate.ISdkDebugDelegator;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.cache.AdEntity;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.common.model.AdEvent;
import com.elravo.sdk.common.net.request.HttpClient;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.dg.SdkDebugEnvoyImp;
import com.elravo.stubs.StatsSink;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdStatsRecorderTest {

    private StatsSink sink;

    /**
     * Debug is forced on so actions reach AutoTestLogger, and its static upload client is swapped
     * for one that sends every request to the sink's /autotest/log.
     */
    @Before
    public void setUp() throws Exception {
        sink = new StatsSink();
        TestSdk.init();
        SdkDebugEnvoy.attachDebugger(new ISdkDebugDelegator() {
            @Override
            public boolean isDebugEnable() {
                return true;
            }
        });
        Field client = AutoTestLogger.class.getDeclaredField("uploadClient");
        client.setAccessible(true);
        client.set(null, new HttpClient() {
            @Override
            public Call newCall(HttpRequest request) {
                try {
                    Field url = HttpRequest.class.getDeclaredField("url");
                    url.setAccessible(true);
                    url.set(request, sink.url("/autotest/log"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return super.newCall(request);
            }
        });
    }

    @After
    public void tearDown() {
        SdkDebugEnvoy.attachDebugger(SdkDebugEnvoyImp.getInstance());
        sink.stop();
    }

    @Test
    public void recordsTimingStatusCacheFrameRateAndMergesActions() throws Exception {
        AdStatsRecorder recorder = new AdStatsRecorder("stats_slot");
        // Robolectric's paused clock makes SystemClock.sleep(120) move uptime by exactly 120 ms,
        // so the times below compare exactly.
        long start = SystemClock.uptimeMillis();
        recorder.markTotalStart();
        // Status goes from -1 to 2 at markTotalStart and from 2 to 4 at markAdRequestEnd; the
        // second test covers the other moves.
        assertEquals(2, recorder.getStatus());
        recorder.markAdStart();
        SystemClock.sleep(120);
        recorder.markAdRequestEnd();
        assertEquals(4, recorder.getStatus());
        // The getters answer the uptime at each mark, not a duration.
        assertEquals(start, recorder.getTotalTime());
        assertEquals(start + 120, recorder.getAdRequestTime());
        recorder.markAbort(3L);
        assertEquals(start + 120, recorder.getAbortTime());
        assertEquals(3L, recorder.getAbortFlag());

        // The last constructor argument, 5, comes back as the cache fill info "5".
        AdEntity<Object> entity = new AdEntity<>(new Object(), "stats_slot", new AdnInfo("stats_slot", 7, "p1"), new AdnProduct(), start, start + 1000, 5);
        recorder.recordCache(true, entity);
        assertEquals(0, recorder.getFillStatusCode());
        assertEquals("5", recorder.getCacheFillInfo());
        assertTrue(recorder.isCacheAfterExpire());

        recorder.setExtras(Collections.singletonMap("fr", "30"));
        assertEquals(30, recorder.getFrameRate());

        AdEvent send = new AdEvent("ad_send");
        send.putParam("pid", "p1");
        AdEvent receive = new AdEvent("ad_receive");
        receive.putParam("ad_info", "[]");
        // attachStats returns the event it was given.
        assertSame(send, recorder.attachStats(send));
        // ad_show makes no post of its own: exactly one post arrives, ad_send's pid merged with
        // ad_receive's ad_info, and nothing follows.
        recorder.attachStats(new AdEvent("ad_show"));
        recorder.attachStats(receive);
        // advance(0) runs the tasks already posted, the upload among them.
        TestSdk.advance(0);
        JSONObject merged = new JSONArray(sink.next(5000).body).getJSONObject(0);
        assertEquals("adn_request_tf", merged.getString("ev_ac"));
        assertEquals("p1", merged.getString("pid"));
        assertEquals(0, merged.getJSONArray("ad_info").length());
        assertNull(sink.next(300));
    }

    @Test
    public void statusMovesFromEachStateMissingCacheRecordsDefaultsAndMergeSwitchOff() throws Exception {
        AdStatsRecorder recorder = new AdStatsRecorder("stats_slot");
        // -1 is the state before any mark; markAdRequestEnd from it gives 1, and resetStatus gives
        // 0 from 1 and 3 from 2.
        assertEquals(-1, recorder.getStatus());
        recorder.markAdRequestEnd();
        assertEquals(1, recorder.getStatus());
        recorder.resetStatus();
        assertEquals(0, recorder.getStatus());
        recorder.markTotalStart();
        recorder.resetStatus();
        assertEquals(3, recorder.getStatus());
        recorder.setStatusDone();
        assertEquals(5, recorder.getStatus());

        // With no cache hit and no entity, fill code and info default to -1; frame rate and abort
        // time, never set, are -1 too.
        recorder.recordCache(false, null);
        assertEquals(-1, recorder.getFillStatusCode());
        assertEquals("-1", recorder.getCacheFillInfo());
        assertFalse(recorder.isCacheAfterExpire());
        assertEquals(-1, recorder.getFrameRate());
        assertEquals(-1, recorder.getAbortTime());

        // With sdk_open_new_wa_merge at 0 for the slot, send followed by error yields no merged
        // post.
        TestSdk.config("no_merge_slot", "{\"sdk_open_new_wa_merge\":0}");
        AdStatsRecorder unmerged = new AdStatsRecorder("no_merge_slot");
        unmerged.attachStats(new AdEvent("ad_send"));
        unmerged.attachStats(new AdEvent("ad_error"));
        TestSdk.advance(0);
        assertNull(sink.next(300));
    }
}
