package com.elravo.sdk.ruleengine.data;

import android.os.Looper;

import com.elravo.api.RequestInfo;
import com.elravo.baseutil.FileUtils;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.cache.CacheManager;
import com.elravo.sdk.business.cache.InsuranceAdInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.ruleengine.SlotResolver;
import com.elravo.sdk.ruleengine.impl.NoahRuleEngineServiceImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RuleEngineDataManagerTest {

    /**
     * Queries name their slot through the slot_key parameter.
     */
    private static final SlotResolver RESOLVER = params -> params.optString("slot_key");
    /**
     * One minute in milliseconds; records reach the files only after this much time.
     */
    private static final long MIN = 60000L;

    private static AdEngine engine(String slot, int query) throws Exception {
        AdEngine engine = TestSdk.init();
        // Saving is always on; each test picks whether its slot may be queried.
        TestSdk.config(slot, "{\"rule_data_save_slot_enable\":1,\"rule_data_query_slot_enable\":" + query + "}");
        // the engine's start loads the stored data on a worker; let it finish before a test writes files
        TestSdk.advance(0);
        return engine;
    }

    private static AdAdapter adapter(AdTask task, AdnInfo adnInfo, double price) {
        AdnProduct product = new AdnProduct();
        product.put(1083, price);
        // The price in the name keeps each adapter's ad id distinct.
        return new AdAdapter(product, adnInfo, task, "ad" + price);
    }

    /** A new manager whose stored data is still loading on its worker. */
    private static RuleEngineDataManager start() throws Exception {
        // The constructor is private, so a fresh manager apart from the singleton is made through
        // reflection.
        Constructor<RuleEngineDataManager> constructor = RuleEngineDataManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        RuleEngineDataManager manager = constructor.newInstance();
        manager.init();
        return manager;
    }

    private static RuleEngineDataManager restart() throws Exception {
        RuleEngineDataManager manager = start();
        // Running the queued work lets the stored data finish loading.
        TestSdk.advance(0);
        return manager;
    }

    /**
     * Fails with the thread name when no looper runs on that thread.
     */
    private static Looper thread(String name) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals(name)) {
                return looper;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * s holds shows, c clicks and dict/<name> the rule dictionaries.
     */
    private static File file(String name) {
        return new File(AdEngine.getApplicationContext().getFilesDir(), "noah_ads/rule_engine/" + name);
    }

    /**
     * Ages are milliseconds before now; entries keep the given order and get prices 1, 2, 3 and so
     * on.
     */
    private static void writeShows(String slot, long... agesMs) throws Exception {
        JSONArray array = new JSONArray();
        double price = 1;
        for (long age : agesMs) {
            array.put(new JSONObject().put("adnId", "7").put("slotId", slot).put("pid", "p1")
                    .put("price", price++).put("timestamp", System.currentTimeMillis() - age));
        }
        file("s").getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file("s"))) {
            writer.write(array.toString());
        }
    }

    private static Object query(RuleEngineDataManager manager, String type, String json) throws Exception {
        return manager.queryData(RESOLVER, type, new JSONObject(json));
    }

    @Test
    public void recordsEventsAndAnswersEveryQuery() throws Exception {
        AdEngine engine = engine("c13", 1);
        File dict = file("dict/d1");
        dict.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(dict)) {
            writer.write("{\"k\":{\"v\":5}}");
        }
        new NoahRuleEngineServiceImpl().init();
        TestSdk.advance(0);
        RuleEngineDataManager manager = RuleEngineDataManager.getInstance();

        AdnInfo p1 = new AdnInfo("c13", 7, "p1");
        AdnInfo p2 = new AdnInfo("c13", 8, "p2");
        AdTask task = new AdTask(engine, "c13", new RequestInfo());
        task.registerPlacementIds(Arrays.asList(p1, p2));
        AdAdapter a2 = adapter(task, p1, 2);
        AdAdapter a4 = adapter(task, p2, 4);
        AdAdapter a9 = adapter(task, p1, 9);
        manager.onAdAppRequest(task);
        manager.onAdLoaded(null, Arrays.asList(a2, a4));
        manager.onAdShow(a2);
        manager.onAdShow(a4);
        manager.onAdShow(a9);
        manager.onAdClick(a4);
        manager.onAdTaskBid(Arrays.asList(a2, a4, a9));
        InsuranceAdInfo ins = new InsuranceAdInfo();
        ins.slotKey = "c13";
        ins.adnId = 7;
        ins.pid = "p1";
        manager.onInsuranceSend(Arrays.asList(ins, ins));
        CacheManager.getInstance().getUnionAdCache().cacheAdsBySlot(Arrays.asList(adapter(task, p1, 3), adapter(task, p2, 6)), 2);
        TestSdk.advance(0);
        // Passing the write interval flushes the records to their files.
        TestSdk.advance(MIN);
        // a later init of the engine leaves the records as they were
        TestSdk.init();
        TestSdk.advance(0);

        String window = "{\"slot_key\":\"c13\",\"time\":5}";
        // Shows at prices 2, 4 and 9 give count 3, sum 15, average 5, max 9 and median 4.
        assertEquals(3, query(manager, "show", window));
        assertEquals(1, query(manager, "click", window));
        assertEquals(15.0, query(manager, "price_sum", window));
        assertEquals(5.0, query(manager, "price_avg", window));
        assertEquals(9.0, query(manager, "price_max", window));
        assertEquals(4.0, query(manager, "price_med", window));
        // The bid holds the same three prices, so the bid figures match the show ones.
        assertEquals(5.0, query(manager, "bid_price_avg", window));
        assertEquals(9.0, query(manager, "bid_price_max", window));
        assertEquals(4.0, query(manager, "bid_price_med", window));
        // Cached prices 3 and 6: with two values the median is their mean, 4.5.
        assertEquals(2.0, query(manager, "cache", window));
        assertEquals(4.5, query(manager, "cache_price_avg", window));
        assertEquals(4.5, query(manager, "cache_price_med", window));
        // The same insurance entry sent twice counts twice.
        assertEquals(2, query(manager, "ins_req", window));
        // Reads key k from dictionary file d1.
        assertEquals(5, ((JSONObject) query(manager, "rule_dict", "{\"slot_key\":\"c13\",\"filename\":\"d1\",\"key\":\"k\"}")).getInt("v"));
        // One request, two loaded ads and three shows.
        assertEquals(1, manager.getData("sadv_adk_query", new JSONObject("{\"slot_key\":\"c13\",\"event\":\"request\",\"time\":5}"), -1));
        assertEquals(2, manager.getData("sadv_adk_query", new JSONObject("{\"slot_key\":\"c13\",\"event\":\"loaded\",\"time\":5}"), -1));
        assertEquals(3, manager.getData("sadv_adk_query", new JSONObject("{\"slot_key\":\"c13\",\"event\":\"show\",\"time\":5}"), -1));
    }

    @Test
    public void timeWindowStopsAtFirstOlderEntryAndFiltersApply() throws Exception {
        AdEngine engine = engine("win", 1);
        writeShows("win", MIN, 10 * MIN, 2 * MIN);
        RuleEngineDataManager manager = restart();
        // time is in minutes; the 10-minute entry ends the scan, so the 2-minute one after it is
        // not counted.
        assertEquals(1, query(manager, "show", "{\"slot_key\":\"win\",\"time\":5}"));
        assertEquals(3, query(manager, "show", "{\"slot_key\":\"win\",\"time\":20}"));
        // Without a time the window is empty.
        assertEquals(0, query(manager, "show", "{\"slot_key\":\"win\"}"));

        AdTask task = new AdTask(engine, "win", new RequestInfo());
        manager.onAdShow(adapter(task, new AdnInfo("win", 8, "p1"), 6));
        manager.onAdShow(adapter(task, new AdnInfo("win", 7, "p2"), 2));
        TestSdk.advance(0);
        // Within 5 minutes are the two new shows and the 1-minute stored one; adn 7 matches the
        // stored one and the price-2 show.
        assertEquals(2, query(manager, "show", "{\"slot_key\":\"win\",\"time\":5,\"adn_id\":\"7\"}"));
        assertEquals(2, query(manager, "show", "{\"slot_key\":\"win\",\"time\":5,\"pid\":\"p1\"}"));
        assertEquals(0, query(manager, "show", "{\"slot_key\":\"other\",\"time\":5}"));
        // Prices 6, 2 and 1 give average 3 and median 2.
        assertEquals(3.0, query(manager, "price_avg", "{\"slot_key\":\"win\",\"time\":5}"));
        assertEquals(2.0, query(manager, "price_med", "{\"slot_key\":\"win\",\"time\":5}"));

        // a show recorded while the stored ones still load counts ahead of them
        writeShows("win", 10 * MIN);
        // With sdk-thread-3 paused, the load started below waits while sdk-thread-1 records the
        // show.
        shadowOf(thread("sdk-thread-3")).pause();
        RuleEngineDataManager loading = start();
        loading.onAdShow(adapter(task, new AdnInfo("win", 7, "p1"), 5));
        shadowOf(thread("sdk-thread-1")).idle();
        shadowOf(thread("sdk-thread-3")).unPause();
        TestSdk.advance(0);
        // Only the new show is within 5 minutes; the 10-minute stored one joins it in a 20-minute
        // window.
        assertEquals(1, query(loading, "show", "{\"slot_key\":\"win\",\"time\":5}"));
        assertEquals(2, query(loading, "show", "{\"slot_key\":\"win\",\"time\":20}"));
    }

    @Test
    public void refusedSlotOrEngineAnswersTheDefault() throws Exception {
        engine("off", 0);
        writeShows("off", MIN);
        RuleEngineDataManager manager = restart();
        // Querying is off for this slot, so the stored show is hidden and defaults come back.
        assertEquals(0, query(manager, "show", "{\"slot_key\":\"off\",\"time\":5}"));
        assertEquals(0, ((JSONObject) query(manager, "rule_dict", "{\"slot_key\":\"off\",\"filename\":\"d\",\"key\":\"k\"}")).length());
        assertEquals("dflt", manager.getData("sadv_adk_query", new JSONObject("{\"slot_key\":\"off\",\"event\":\"show\",\"time\":5}"), "dflt"));

        TestSdk.config("off", "{\"rule_data_query_slot_enable\":1}");
        // Turning querying on takes effect at once, with the data already loaded.
        assertEquals(1, query(manager, "show", "{\"slot_key\":\"off\",\"time\":5}"));
        TestSdk.config(null, "{\"rule_engine_enable\":0}");
        try {
            assertEquals(0, query(manager, "show", "{\"slot_key\":\"off\",\"time\":5}"));
        } finally {
            // Put back even if the assertion fails, so later tests see the engine on.
            TestSdk.config(null, "{\"rule_engine_enable\":1}");
        }
    }

    @Test
    public void showsAndClicksSurviveRestartAndWritesWaitForTheInterval() throws Exception {
        AdEngine engine = engine("keep", 1);
        RuleEngineDataManager manager = restart();
        AdTask task = new AdTask(engine, "keep", new RequestInfo());
        AdAdapter adapter = adapter(task, new AdnInfo("keep", 7, "p1"), 3);
        manager.onAdShow(adapter);
        manager.onAdClick(adapter);
        TestSdk.advance(0);
        TestSdk.advance(0);
        manager.onAdShow(adapter);
        TestSdk.advance(0);
        TestSdk.advance(0);
        // Before a minute has passed, the shows file holds no entries.
        assertEquals(0, new JSONArray(FileUtils.readText(file("s"))).length());
        TestSdk.advance(MIN);
        // After the interval, both shows are in s and the click is in c.
        assertEquals(2, new JSONArray(FileUtils.readText(file("s"))).length());
        assertEquals(1, new JSONArray(FileUtils.readText(file("c"))).length());

        RuleEngineDataManager restarted = restart();
        assertEquals(2, query(restarted, "show", "{\"slot_key\":\"keep\",\"time\":5}"));
        assertEquals(1, query(restarted, "click", "{\"slot_key\":\"keep\",\"time\":5}"));
        assertEquals(3.0, query(restarted, "price_max", "{\"slot_key\":\"keep\",\"time\":5}"));
    }

    @Test
    public void expiredEntriesAreDroppedOnLoad() throws Exception {
        engine("old", 1);
        writeShows("old", MIN, 3 * 1440 * MIN);
        RuleEngineDataManager manager = restart();
        TestSdk.advance(0);
        // A 10000-minute window would cover the 3-day entry, so a count of 1 shows it was dropped
        // on load.
        assertEquals(1, query(manager, "show", "{\"slot_key\":\"old\",\"time\":10000}"));
        // The file is rewritten without the dropped entry.
        assertEquals(1, new JSONArray(FileUtils.readText(file("s"))).length());
    }
}
