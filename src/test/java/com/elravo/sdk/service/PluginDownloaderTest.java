package com.elravo.sdk.service;

import android.app.Application;
import android.content.SharedPreferences;

import com.elravo.api.DownloadPluginRequest;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.dg.SdkDebugEnvoyImp;
import com.elravo.sdk.util.DeviceUtil;
import com.elravo.stubs.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginDownloaderTest {

    /**
     * Preference key holding the time of the last download run.
     */
    private static final String LAST_TIME = "noah_sdk_plugin_download_last_time";
    private FileServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
        TestSdk.init();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Puts back the config values the tests change.
        TestSdk.config(null, "{\"plugin_remote_mda\":\"\",\"plugin_open\":1,\"plugin_download_net\":1}");
        server.stop();
    }

    static String md5(byte[] data) throws Exception {
        // %032x keeps leading zeros, so the hex string always has 32 characters.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private String plugin(String name, String content) throws Exception {
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        // The object is left open so callers can add fields such as clean_paths before the closing
        // brace.
        return "{\"plugin_name\":\"" + name + "\",\"url\":\"" + server.serve("/" + name, data) + "\",\"md5\":\"" + md5(data) + "\"";
    }

    private File installed(String name) {
        return new File(app.getFilesDir(), "noah_plugins/" + name);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 5 s (100 × 50 ms), then asserts once more so a timeout fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void downloadsRemotePluginsButForbiddenOnesAndCleansOldPaths() throws Exception {
        // Plugin b is listed remotely but must not be downloaded.
        AdEngine.getGlobalConfig().setForbidenDownloadPluginNames("b");
        File old = new File(app.getFilesDir(), "old/dex");
        old.mkdirs();
        // The value is a JSON string keyed by the device's CPU ABI, so it is quoted; plugin a also
        // asks to clean the old path.
        TestSdk.config(null, "{\"plugin_remote_mda\":" + org.json.JSONObject.quote("{\"" + DeviceUtil.getCpuAbi() + "\":["
                + plugin("a", "plugin a") + ",\"clean_paths\":\"old\"}," + plugin("b", "plugin b") + "}]}") + "}");
        PluginDownloader.getInstance().scheduleDownload();
        // Running the scheduled download starts it, but the download finishes on another thread,
        // hence the wait.
        TestSdk.advance(10000);
        // Cleaning old removes the whole directory, not just old/dex.
        await(() -> installed("a").isFile() && !old.getParentFile().exists());
        assertEquals("plugin a", new String(Files.readAllBytes(installed("a").toPath()), StandardCharsets.UTF_8));
        assertFalse(installed("b").exists());
        // A successful run records its time.
        assertTrue(app.getSharedPreferences("noah_sdk_plugin_downloader", 0).getLong(LAST_TIME, -1) > 0);
    }

    @Test
    public void givesUpOnCloseNetworkAndIntervalUnlessDebugFile() throws Exception {
        // Calls the private download step directly, without the schedule.
        Method download = PluginDownloader.class.getDeclaredMethod("downloadPlugins");
        download.setAccessible(true);
        SharedPreferences times = app.getSharedPreferences("noah_sdk_plugin_downloader", 0);
        installed("x").getParentFile().mkdirs();
        installed("x").createNewFile();

        // With plugins closed, installed plugins are removed and no run time is stored.
        TestSdk.config(null, "{\"plugin_open\":0}");
        download.invoke(PluginDownloader.getInstance());
        assertFalse(installed("x").exists());
        assertFalse(times.contains(LAST_TIME));

        // wifi only, on Robolectric's mobile network
        TestSdk.config(null, "{\"plugin_open\":1,\"plugin_download_net\":0}");
        download.invoke(PluginDownloader.getInstance());
        // A run skipped for the network stores no time.
        assertFalse(times.contains(LAST_TIME));

        TestSdk.config(null, "{\"plugin_download_net\":1}");
        // A run two minutes ago is still inside the interval.
        long recent = System.currentTimeMillis() - 2 * 60000L;
        times.edit().putLong(LAST_TIME, recent).commit();
        File debugFile = new File(app.getExternalFilesDir(null), "fck/fck-debug.json");
        debugFile.getParentFile().mkdirs();
        // The debug file holds a single plugin entry of its own.
        Files.write(debugFile.toPath(), (plugin("d", "debug plugin") + "}").getBytes(StandardCharsets.UTF_8));
        download.invoke(PluginDownloader.getInstance());
        // The debug file alone does not get past the interval, so the stored time is unchanged.
        assertEquals(recent, times.getLong(LAST_TIME, -1));

        // With ddd_open set, the debug file is used and the run goes ahead despite the recent
        // time.
        app.getSharedPreferences(SdkDebugEnvoyImp.SETTINGS, 0).edit().putBoolean("ddd_open", true).commit();
        download.invoke(PluginDownloader.getInstance());
        assertNotEquals(recent, times.getLong(LAST_TIME, -1));
        await(() -> installed("d").isFile());
    }

    @Test
    public void failedMd5IsReportedAndNothingInstalled() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        DownloadPluginRequest request = new DownloadPluginRequest();
        request.downloadUrl = server.serve("/c", "plugin c".getBytes(StandardCharsets.UTF_8));
        request.pluginName = "c";
        // The MD5 of empty data cannot match "plugin c", so the check fails.
        request.pluginMd5 = md5(new byte[0]);
        request.sdkCallBack = (ok, code, message) -> results.add(ok + " " + code);
        AdEngine.getSdkClassLoader().downloadInstallPlugin(app, request);
        // The callback reports failure with code 2.
        assertEquals("false 2", results.poll(5, TimeUnit.SECONDS));
        // Nothing is left in the plugins directory.
        assertFalse(installed("c").getParentFile().list().length > 0);
    }
}
