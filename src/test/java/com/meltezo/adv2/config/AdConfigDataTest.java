package com.meltezo.adv2.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltezo.adbase.helper.Pref;
import com.meltezo.adv2.AdSdkV2;
import com.meltezo.adv2.glob.PickAdManager;
import com.meltezo.adv2.model.task.AdConfig;
import com.meltezo.adv2.sdkinit.VendorSdk;
import com.meltezo.adv2.server.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdConfigDataTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        // IO work runs on the calling thread, so initConfig has fetched and applied before it
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        AdSdkV2.instance().init(RuntimeEnvironment.getApplication());
        // INITS is shared, so it is emptied before the vendor-init assertion.
        VendorSdk.INITS.clear();
        server = new ConfigServer("stubs/adv2-config.json");
    }

    @After
    public void tearDown() {
        server.stop();
        RxJavaPlugins.reset();
    }

    /**
     * Points the fetch at url and reports whether a new config object was applied; the check is by
     * identity, so an equal config applied again still counts.
     */
    private boolean fetchApplies(String url) {
        System.setProperty("adv2.config.url", url);
        AdConfig before = AdConfigData.getInstance().getConfig();
        AdConfigData.getInstance().initConfig(false);
        return before != AdConfigData.getInstance().getConfig();
    }

    @Test
    public void fetchesStoresAndAppliesPlainConfig() {
        // An old open day, a report count of 5 and stored video plans, which applying the config
        // on a new day resets.
        Pref.edit().putString("LAST_OPEN_DAY", "2000-01-01").putInt("AD_REPORT_COUNT", 5)
                .putString("VIDEO_PLAN_ALL_POS", "3,7").putString("VIDEO_PLAN3", "plan").apply();

        assertTrue(fetchApplies(server.url(1)));

        AdConfig config = AdConfigData.getInstance().getConfig();
        assertEquals(30, config.reportNum);
        assertTrue(AdSdkV2.instance().isCanExposure());
        assertEquals(config.toString(), Pref.get("INIT_CONFIG"));
        // Vendor SDKs are initialised in this order with the ids from the config.
        assertEquals(Arrays.asList("oppo:oppo-app", "baidu:bd-app", "taku:taku-app,taku-key,[1006821]"), VendorSdk.INITS);
        assertEquals("[\"1006822\"]", Pref.get("IST_IMG"));
        assertEquals("", Pref.get("VIDEO_PLAN3"));
        assertEquals("", Pref.get("VIDEO_PLAN_ALL_POS"));
        // The count is reset in the "adv2" preferences file.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("adv2", 0).getInt("AD_REPORT_COUNT", -1));
        assertTrue(PickAdManager.getInstance().needSkipAd());
    }

    @Test
    public void rsaAndDesCodesGiveTheSameConfig() {
        for (int code : new int[]{0, 2}) {
            // The stored config is emptied each round so a pass can't rest on the previous round's
            // stored config.
            Pref.edit().putString("INIT_CONFIG", "").apply();
            assertTrue(fetchApplies(server.url(code)));
            assertEquals(30, AdConfigData.getInstance().getConfig().reportNum);
            assertEquals(AdConfigData.getInstance().getConfig().toString(), Pref.get("INIT_CONFIG"));
        }
    }

    @Test
    public void unknownCodeAppliesNothingEvenWithAStoredConfig() {
        Pref.edit().putString("INIT_CONFIG", "{\"reportNum\":7}").apply();
        // Code 5 applies neither the fetched config nor the stored one.
        assertFalse(fetchApplies(server.url(5)));
    }

    @Test
    public void failedFetchAppliesTheStoredConfigIfAny() {
        String url = server.url(1);
        server.stop();
        // With the server down and no stored config nothing is applied; once a config is stored,
        // that one is applied.
        assertFalse(fetchApplies(url));

        Pref.edit().putString("INIT_CONFIG", "{\"reportNum\":7}").apply();
        assertTrue(fetchApplies(url));
        assertEquals(7, AdConfigData.getInstance().getConfig().reportNum);
    }

    @Test
    public void failedDecodeAppliesTheStoredConfig() throws Exception {
        // A body that isn't JSON fails to decode, and the stored config is applied.
        File notJson = folder.newFile("config.txt");
        Files.write(notJson.toPath(), "<config/>".getBytes());
        server.stop();
        server = new ConfigServer(notJson.getPath());
        Pref.edit().putString("INIT_CONFIG", "{\"reportNum\":7}").apply();

        assertTrue(fetchApplies(server.url(0)));
        assertEquals(7, AdConfigData.getInstance().getConfig().reportNum);
    }
}
