package com.elravo.sdk;

import com.elravo.adn.huichuan.HcAdLoader;
import com.elravo.adn.huichuan.mock.HcMockAdLoader;
import com.elravo.adn.huichuan.view.feed.FeedAd;
import com.elravo.adn.huichuan.view.feed.FeedAdItem;
import com.elravo.api.GlobalConfig;
import com.elravo.api.IAdCommonParamProvider;
import com.elravo.api.RequestInfo;
import com.elravo.api.SdkConfig;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.SdkLoadPluginInput;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.service.ServiceBootstrap;
import com.elravo.sdk.util.DeviceUtil;
import com.elravo.stubs.FileServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The mediation SDK as a library: a host inits AdEngine with a config, its services start, and a slot runs
 * (see README, Start).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStart {

    @Test
    public void start() throws Exception {
        FileServer server = new FileServer();
        byte[] plugin = "dynamic render plugin".getBytes(StandardCharsets.UTF_8);
        // BigInteger drops leading zero bytes, so %032x pads the digest back to the full 32
        // lower-case hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plugin)));
        AdEngine engine = AdEngine.init(RuntimeEnvironment.getApplication(), new SdkConfig(), new GlobalConfig(), new IAdCommonParamProvider() {
            @Override
            public Map<String, String> getCommonParams() {
                return Collections.emptyMap();
            }

            @Override
            public Object getAppCommonParam(String method) {
                return null;
            }
        });
        JSONObject entry = new JSONObject().put("plugin_name", "dynamic_render").put("url", server.serve("/dynamic_render", plugin)).put("md5", md5);
        // The plugin list is keyed by the device's CPU ABI and stored as a JSON string, not a
        // nested object.
        engine.getServerConfig().update(null, new JSONObject().put("plugin_remote_mda",
                new JSONObject().put(DeviceUtil.getCpuAbi(), new JSONArray().put(entry)).toString()));
        System.out.println("AdEngine started; services:");
        System.out.println("  rule engine: " + ServiceBootstrap.getRuleEngineService().getClass().getName());
        System.out.println("  default service: " + ServiceBootstrap.getDefaultService().getClass().getName());
        System.out.println("  render service: " + ServiceBootstrap.getRenderService().getClass().getName());
        System.out.println("  debugger: " + SdkDebugEnvoy.getInstance().getClass().getName());

        System.out.println("10 s later PluginDownloader fetches " + entry);
        // Moves the clock past the downloader's 10 s delay. The file is then written on a real
        // thread, so this polls up to 100 × 50 ms = 5 s.
        TestSdk.advance(10000);
        File installed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "noah_plugins/dynamic_render");
        for (int i = 0; i < 100 && !installed.isFile(); i++) {
            Thread.sleep(50);
        }
        System.out.println("  installed: " + installed + " (" + installed.length() + " bytes, md5 checked)");
        SdkLoadPluginInput input = new SdkLoadPluginInput();
        input.pluginName = "dynamic_render";
        input.pluginLoadNotify = loaded -> System.out.println("  the class loader now loads dynamic_render: " + loaded);
        AdEngine.getSdkClassLoader().loadPlugin(input);

        // a slot runs: its HC feed ads come from the stand-in HC mock API, whose URL the debug settings give
        String ad = "{\"ad_id\":\"demo_ad\",\"ad_content\":{\"title\":\"Demo game\",\"image_url\":\"u\",\"image_width\":100,\"image_height\":50}}";
        // commit() writes synchronously, so the loader reads both debug keys when it runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("noah_sdk_debug", 0).edit().putBoolean("hc_mock_one_api", true)
                .putString("hc_mock_url", server.serve("/mock", "{\"slot_ad\":[{\"ad\":[" + ad + "]}]}")).commit();
        AdnInfo adnInfo = new AdnInfo("demo_feed", 1, "hc_pid");
        AdTask task = new AdTask(engine, "demo_feed", new RequestInfo());
        task.registerPlacementIds(Collections.singletonList(adnInfo));
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        HcMockAdLoader.loadFeedAds(task, adnInfo, null, new HcAdLoader.Listener<List<FeedAd>>() {
            @Override
            public void onAdLoaded(List<FeedAd> ads) {
                result.add(ads);
            }

            @Override
            public void onError(int code, String msg) {
                result.add("error " + code + " " + msg);
            }
        });
        Object loaded = null;
        // advance(0) runs what is already due without moving the clock. This waits up to 250 × 20
        // ms of wall time; on timeout loaded stays null and null is printed.
        for (int i = 0; i < 250 && loaded == null; i++) {
            TestSdk.advance(0);
            loaded = result.poll(20, TimeUnit.MILLISECONDS);
        }
        System.out.println("slot demo_feed ran; HC feed ads loaded: " + loaded);
        if (loaded instanceof List) {
            for (Object item : (List<?>) loaded) {
                FeedAdItem feedAd = (FeedAdItem) item;
                System.out.println("  " + feedAd.ad.ad_id + " \"" + feedAd.ad.ad_content.title + "\" for placement " + feedAd.adSlot.slotId);
            }
        }
        // The server is stopped only when nothing above threw.
        server.stop();
    }
}
