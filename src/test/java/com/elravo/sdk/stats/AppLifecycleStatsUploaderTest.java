package com.elravo.sdk.stats;

import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.delegate.ISdkDebugDelegator;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.dg.SdkDebugEnvoyImp;
import com.elravo.stubs.StatsSink;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleStatsUploaderTest {

    private StatsSink sink;

    /**
     * Both switches on, with separate URLs so a post's path shows which URL its event went to.
     */
    @Before
    public void setUp() throws Exception {
        sink = new StatsSink();
        TestSdk.init();
        TestSdk.config(null, "{\"app_lifecycle_upload_switch\":\"1\",\"enable_nature_app_lifecycle_upload\":\"1\","
                + "\"app_lifecycle_upload_url\":\"" + sink.url("/feedback") + "\",\"app_lifecycle_upload_url_wl\":\"" + sink.url("/wl") + "\"}");
    }

    @After
    public void tearDown() {
        SdkDebugEnvoy.attachDebugger(SdkDebugEnvoyImp.getInstance());
        sink.stop();
    }

    /**
     * Builds the three params the uploader reads: event name, event source and scenario id.
     */
    private static Map<String, String> event(String event, String source, String scenario) {
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("event_source", source);
        params.put("scenario_id", scenario);
        return params;
    }

    /** Uploads each event in turn and answers "path event" for the first post that arrives. */
    private String upload(Map<String, String>... events) throws Exception {
        // An event refused earlier in the list would arrive first if it were posted, so the answer
        // proves it was dropped.
        for (Map<String, String> params : events) {
            AppLifecycleStatsUploader.uploadIfNeeded(params);
        }
        TestSdk.advance(0);
        StatsSink.Post post = sink.next(5000);
        return post.path + " " + new JSONObject(post.body).getString("event");
    }

    @Test
    public void postsPermittedEventWithCommonParamsToConfiguredUrl() throws Exception {
        AppLifecycleStatsUploader.uploadIfNeeded(event("app_install_finish", "0", "1"));
        TestSdk.advance(0);
        StatsSink.Post post = sink.next(5000);
        assertEquals("/feedback", post.path);
        JSONObject body = new JSONObject(post.body);
        assertEquals("app_install_finish", body.getString("event"));
        assertEquals("1", body.getString("scenario_id"));
        // Version code and name come from the common params of the test app.
        assertEquals("1100 1.1.0", body.getString("pkg_vc") + " " + body.getString("pkg_vn"));

        // app_download_start goes to the _wl URL, not the feedback one.
        assertEquals("/wl app_download_start", upload(event("app_download_start", "0", "4")));
    }

    @Test
    public void switchesAndEventListRefuseUpload() throws Exception {
        // A null slot changes only the keys given; the URLs from setUp still apply. With nature
        // uploads off, app_uninstall and app_install_start from source 1 are refused, app_call is
        // posted.
        TestSdk.config(null, "{\"enable_nature_app_lifecycle_upload\":\"0\"}");
        assertEquals("/feedback app_call", upload(event("app_uninstall", "0", "1"), event("app_install_start", "1", "1"), event("app_call", "0", "1")));

        TestSdk.config(null, "{\"app_lifecycle_upload_switch\":\"0\"}");
        // Refused while the switch is 0 and not queued: after switching back, the first post is
        // the later event.
        AppLifecycleStatsUploader.uploadIfNeeded(event("app_call", "0", "1"));
        TestSdk.config(null, "{\"app_lifecycle_upload_switch\":\"1\"}");
        assertEquals("/feedback app_install_start", upload(event("app_install_start", "0", "1")));
    }

    @Test
    public void debugModeUsesTheDebuggerUploadFlagInsteadOfTheSwitch() throws Exception {
        // With debug on, the switch value 0 is ignored; the debugger's flag, false for the first
        // event and true for the second, decides.
        TestSdk.config(null, "{\"app_lifecycle_upload_switch\":\"0\"}");
        final boolean[] uploadFlag = {false};
        SdkDebugEnvoy.attachDebugger(new ISdkDebugDelegator() {
            @Override
            public boolean isDebugEnable() {
                return true;
            }

            @Override
            public boolean enableAppLifecycleStatUpload() {
                return uploadFlag[0];
            }
        });
        AppLifecycleStatsUploader.uploadIfNeeded(event("app_call", "0", "1"));
        uploadFlag[0] = true;
        assertEquals("/feedback app_install_start", upload(event("app_install_start", "0", "1")));
    }
}
