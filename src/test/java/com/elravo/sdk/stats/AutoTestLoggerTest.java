package com.elravo.sdk.stats;

import com.elravo.api.GlobalConfig;
import com.elravo.api.IAdCommonParamProvider;
import com.elravo.api.SdkConfig;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.delegate.ISdkDebugDelegator;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.engine.AdEngine;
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
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutoTestLoggerTest {

    private StatsSink sink;
    private Object uploadSwitch;

    @Before
    public void setUp() throws Exception {
        sink = new StatsSink();
        // Engine started directly, not through TestSdk.init, so this provider can answer the
        // upload switch and the utdid common param.
        AdEngine.init(RuntimeEnvironment.getApplication(), new SdkConfig(), new GlobalConfig().setAppStateHelper(TestSdk.APP_STATE),
                new IAdCommonParamProvider() {
                    @Override
                    public Map<String, String> getCommonParams() {
                        return Collections.singletonMap("utdid", "u1");
                    }

                    @Override
                    public Object getAppCommonParam(String method) {
                        // Read from the field on every call, so a test can change the switch
                        // between calls.
                        return "GET_AUTO_TEST_LOG_UPLOAD_SWITCH".equals(method) ? uploadSwitch : null;
                    }
                });
        // The log's address is fixed in the code: the client sends its requests to the sink on the same path.
        Field client = AutoTestLogger.class.getDeclaredField("uploadClient");
        client.setAccessible(true);
        client.set(null, new HttpClient() {
            @Override
            public Call newCall(HttpRequest request) {
                try {
                    Field url = HttpRequest.class.getDeclaredField("url");
                    url.setAccessible(true);
                    url.set(request, sink.url(new URL((String) url.get(request)).getPath()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return super.newCall(request);
            }
        });
        // sharedResults is static; clearing it keeps one test's click result from reaching
        // another.
        AutoTestLogger.sharedResults.clear();
    }

    @After
    public void tearDown() {
        SdkDebugEnvoy.attachDebugger(SdkDebugEnvoyImp.getInstance());
        sink.stop();
    }

    /**
     * Every log arrives at /autotest/log with the noah from-header and a body holding exactly one
     * log object.
     */
    private JSONObject nextLog() throws Exception {
        StatsSink.Post post = sink.next(5000);
        assertEquals("/autotest/log", post.path);
        assertEquals("noah", post.noahFrom);
        JSONArray array = new JSONArray(post.body);
        assertEquals(1, array.length());
        return array.getJSONObject(0);
    }

    @Test
    public void postsOneElementLogWithAdInfoMovedOut() throws Exception {
        uploadSwitch = Boolean.TRUE;
        AdEvent event = new AdEvent("ad_loaded");
        event.putParam("ad_auto_test_id", "t1");
        event.putParam("ad_info", "[{\"pid\":\"p1\"}]");
        event.putParam("media_opt", "x");
        event.putParam("slot", "s1");
        AutoTestLogger.reportAction(event);
        TestSdk.advance(0);

        // ad_info goes out as a JSON array parsed from its string param, test_id comes from
        // ad_auto_test_id, ev_ac gets _tf appended, and media_opt is dropped.
        JSONObject log = nextLog();
        assertEquals("uc", log.getString("lt"));
        assertEquals("t1", log.getString("test_id"));
        assertEquals("u1", log.getString("utdid"));
        assertEquals("ad_loaded_tf", log.getString("ev_ac"));
        assertEquals("s1", log.getString("slot"));
        assertEquals("p1", log.getJSONArray("ad_info").getJSONObject(0).getString("pid"));
        assertFalse(log.has("media_opt"));
    }

    @Test
    public void clickResultIsReadFourSecondsLater() throws Exception {
        SdkDebugEnvoy.attachDebugger(new ISdkDebugDelegator() {
            @Override
            public boolean isDebugEnable() {
                return true;
            }
        });
        // The click log waits 4 s before reading ad_click_result, so a result stored at 3 s is
        // still picked up.
        AutoTestLogger.reportAction(new AdEvent("ad_click"));
        TestSdk.advance(3000);
        AutoTestLogger.sharedResults.put("ad_click_result", "1");
        // ad_get is posted at once, so it arrives before the click log.
        AutoTestLogger.reportAction(new AdEvent("ad_get"));
        TestSdk.advance(0);
        assertEquals("ad_get_tf", nextLog().getString("ev_ac"));

        // Reaches the 4 s mark of the click.
        TestSdk.advance(1000);
        JSONObject click = nextLog();
        assertEquals("ad_click_tf", click.getString("ev_ac"));
        assertEquals("1", click.getString("click_result"));
    }

    @Test
    public void reportsOnlyListedActionsBehindTheHostSwitchOrDebug() {
        assertFalse(AutoTestLogger.shouldReport(new AdEvent("ad_loaded")));
        // Only Boolean TRUE turns uploads on; the string "true" does not.
        uploadSwitch = "true";
        assertFalse(AutoTestLogger.shouldReport(new AdEvent("ad_loaded")));
        uploadSwitch = Boolean.TRUE;
        assertTrue(AutoTestLogger.shouldReport(new AdEvent("ad_loaded")));
        // Actions outside the listed set are refused even with the switch on.
        assertFalse(AutoTestLogger.shouldReport(new AdEvent("ad_unknown")));

        // With no switch, debug mode alone allows a listed action.
        uploadSwitch = null;
        SdkDebugEnvoy.attachDebugger(new ISdkDebugDelegator() {
            @Override
            public boolean isDebugEnable() {
                return true;
            }
        });
        assertTrue(AutoTestLogger.shouldReport(new AdEvent("ad_show_adn")));
    }
}
