package com.elravo.sdk;

import com.elravo.api.GlobalConfig;
import com.elravo.api.IAdCommonParamProvider;
import com.elravo.api.SdkConfig;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.SdkLoadPluginInput;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.service.ServiceBootstrap;
import com.elravo.sdk.util.DeviceUtil;
import com.elravo.stubs.PluginFileServer;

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
import java.util.Map;

/** The mediation SDK as a library: a host inits AdEngine with a config and its services start (see README, Start). */
@RunWith(RobolectricTestRunner.class)
public class SdkStart {

    @Test
    public void start() throws Exception {
        PluginFileServer server = new PluginFileServer();
        byte[] plugin = "dynamic render plugin".getBytes(StandardCharsets.UTF_8);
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
        engine.getServerConfig().update(null, new JSONObject().put("plugin_remote_mda",
                new JSONObject().put(DeviceUtil.getCpuAbi(), new JSONArray().put(entry)).toString()));
        System.out.println("AdEngine started; services:");
        System.out.println("  rule engine: " + ServiceBootstrap.getRuleEngineService().getClass().getName());
        System.out.println("  default service: " + ServiceBootstrap.getDefaultService().getClass().getName());
        System.out.println("  render service: " + ServiceBootstrap.getRenderService() + " (plugin not installed yet: native ads fall back)");
        System.out.println("  debugger: " + SdkDebugEnvoy.getInstance().getClass().getName());

        System.out.println("10 s later PluginDownloader fetches " + entry);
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
        server.stop();
    }
}
