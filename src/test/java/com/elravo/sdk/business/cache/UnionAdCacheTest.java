package com.elravo.sdk.business.cache;

import com.elravo.api.RequestInfo;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnionAdCacheTest {

    private static AdTask task(String slot, AdnInfo... adnInfos) {
        AdTask task = new AdTask(TestSdk.init(), slot, new RequestInfo());
        task.registerPlacementIds(Arrays.asList(adnInfos));
        return task;
    }

    /**
     * The price goes in 1083 and also names the ad; for example, 3 gives "ad3.0".
     */
    private static AdAdapter adapter(AdTask task, AdnInfo adnInfo, double price) {
        AdnProduct product = new AdnProduct();
        product.put(1083, price);
        return new AdAdapter(product, adnInfo, task, "ad" + price);
    }

    private static List<Double> prices(List<? extends AdEntity<?>> entities) {
        List<Double> prices = new ArrayList<>();
        for (AdEntity<?> entity : entities) {
            prices.add(entity.getPrice());
        }
        return prices;
    }

    @Test
    public void cachesBySlotAnswersQueriesAndPolls() {
        AdnInfo p1 = new AdnInfo("job_slot", 7, "job_p1");
        AdnInfo p2 = new AdnInfo("job_slot", 8, "job_p2");
        AdTask task = task("job_slot", p1, p2);
        // This is the shared cache that CacheManager.getEntities also reads; the later tests build
        // their own instances.
        UnionAdCache<Object> cache = CacheManager.getInstance().getUnionAdCache();

        cache.cacheAdsBySlot(Arrays.asList(adapter(task, p1, 3), adapter(task, p2, 4), adapter(task, p1, 5)), 2);

        // Slot queries run across pids, highest price first.
        assertEquals(Arrays.asList(5.0, 4.0, 3.0), prices(cache.getAdsBySlot("job_slot", null, null)));
        // The second argument caps the count.
        assertEquals(Arrays.asList(5.0, 4.0), prices(cache.getAdsBySlot("job_slot", 2, null)));
        assertEquals(Arrays.asList(5.0, 3.0), prices(cache.getAdsBySlotAndPid("job_slot", "job_p1", null)));
        assertEquals(3, CacheManager.getInstance().getEntities("job_slot", "").size());
        AdEntity<Object> best = cache.getAdByPid(task, "job_p1");
        assertEquals("ad5.0", best.getAd());
        assertTrue(cache.containsAd(task, best));
        assertEquals(2, cache.getAdListByPid(task, "job_p1").size());
        // Takes one best ad per pid. Listing "8" leaves out the pid of ADN 8, so only 5.0 from
        // job_p1 remains.
        assertEquals(Collections.singletonList(5.0), prices(cache.getCacheInfoFromEachPid("job_slot", 1, Collections.singletonList("8"))));
        assertEquals(Arrays.asList(5.0, 4.0), prices(cache.getCacheInfoFromEachPid("job_slot", 1, null)));
        // job_p1 holds 2 of the wanted 3, so 1 more is needed.
        assertEquals(1, cache.getNeedIncNum(task, "job_p1", 3));
        assertFalse(cache.isAllInvalid("job_p1"));

        AdTask next = task("job_slot", p1, p2);
        // Polled adapters are rebound to the polling task.
        List<AdAdapter> polled = cache.pollAdsBySlot(next, 2);
        assertEquals(2, polled.size());
        assertEquals(5.0, polled.get(0).getAdnProduct().getPrice(), 0);
        assertSame(next, polled.get(0).getAdTask());
        assertEquals(4.0, polled.get(1).getAdnProduct().getPrice(), 0);
        // Polling by pid hands back the ad objects. Here it takes the last ad and empties the
        // slot.
        assertEquals(Collections.singletonList("ad3.0"), cache.pollAdsByPid(next, "job_p1", null));
        assertTrue(cache.getAdsBySlot("job_slot", null, null).isEmpty());
    }

    @Test
    public void pollBySlotTakesUpToSizeFromEachPidAndPutsTheRestBack() {
        AdnInfo p1 = new AdnInfo("poll_slot", 7, "poll_p1");
        AdnInfo p2 = new AdnInfo("poll_slot", 8, "poll_p2");
        AdTask task = task("poll_slot", p1, p2);
        UnionAdCache<Object> cache = new UnionAdCache<>(10);
        cache.cacheAdsBySlot(Arrays.asList(adapter(task, p1, 5), adapter(task, p1, 3), adapter(task, p2, 4)), 2);

        // Takes the best of each pid (5 and 4), returns the top one, and puts 4 back beside the
        // untouched 3.
        List<AdAdapter> polled = cache.pollAdsBySlot(task, 1);

        assertEquals(1, polled.size());
        assertEquals(5.0, polled.get(0).getAdnProduct().getPrice(), 0);
        assertEquals(Arrays.asList(4.0, 3.0), prices(cache.getAdsBySlot("poll_slot", null, null)));
    }

    @Test
    public void unregisteredPidIsRefused() {
        AdnInfo registered = new AdnInfo("reg_slot", 7, "reg_p1");
        AdnInfo other = new AdnInfo("reg_slot", 9, "reg_px");
        AdTask task = task("reg_slot", registered);
        UnionAdCache<Object> cache = new UnionAdCache<>(10);
        AdEntity<Object> stranger = AdEntityConverter.createEntity(task, adapter(task, other, 9), 5);

        // The entity of an unregistered pid is dropped, and every query for that pid gives null,
        // empty or 0.
        cache.cacheAdsByPid(task, Arrays.asList(AdEntityConverter.createEntity(task, adapter(task, registered, 1), 5), stranger));

        assertEquals(Collections.singletonList(1.0), prices(cache.getAdsBySlot("reg_slot", null, null)));
        assertFalse(cache.containsAd(task, stranger));
        assertNull(cache.getAdByPid(task, "reg_px"));
        assertTrue(cache.getAdListByPid(task, "reg_px").isEmpty());
        assertEquals(0, cache.getNeedIncNum(task, "reg_px", 3));
        assertTrue(cache.pollAdsByPid(task, "reg_px", null).isEmpty());
    }

    @Test
    public void expirySweepIsThrottledUnlessForced() throws Exception {
        TestSdk.init();
        // Expire time 0 makes each ad expired as soon as it is cached. The sweep interval is a
        // global setting.
        TestSdk.config("exp_slot", "{\"ad_cache_expire_time\":0}");
        TestSdk.config(null, "{\"rm_pid_exp_ad_min_interval\":300}");
        AdnInfo p1 = new AdnInfo("exp_slot", 7, "exp_p1");
        AdTask task = task("exp_slot", p1);
        UnionAdCache<Object> cache = new UnionAdCache<>(10);
        try {
            // cached already expired: the pid's sweep ran just before, so the next ones wait
            cache.cacheAdsByPid(task, Collections.singletonList(AdEntityConverter.createEntity(task, adapter(task, p1, 1), 5)));
            // Expired ads are hidden from reads but still counted until swept: 3 wanted minus 1
            // held gives 2.
            assertTrue(cache.getAdsBySlot("exp_slot", null, null).isEmpty());
            assertTrue(cache.isAllInvalid("exp_p1"));
            assertEquals(2, cache.getNeedIncNum(task, "exp_p1", 3));

            // The poll removes the expired ad, so all 3 are needed again.
            assertTrue(cache.pollAdsByPid(task, "exp_p1", null).isEmpty());
            assertEquals(3, cache.getNeedIncNum(task, "exp_p1", 3));

            cache.cacheAdsByPid(task, Collections.singletonList(AdEntityConverter.createEntity(task, adapter(task, p1, 2), 5)));
            // Within the sweep interval, the new expired ad is still counted. After sleeping past
            // 300 it is swept, so 3 are needed.
            assertEquals(2, cache.getNeedIncNum(task, "exp_p1", 3));
            Thread.sleep(350);
            assertEquals(3, cache.getNeedIncNum(task, "exp_p1", 3));
        } finally {
            // Restores the global interval for other tests.
            TestSdk.config(null, "{\"rm_pid_exp_ad_min_interval\":1000}");
        }
    }

    @Test
    public void oversizeTrimKeepsBestOfEachPidWhenAsked() throws Exception {
        TestSdk.init();
        // Both slots hold at most 2 ads. each_slot keeps the default of one ad per pid, while
        // best_slot turns that off.
        TestSdk.config("each_slot", "{\"ad_cache_max_num\":2}");
        TestSdk.config("best_slot", "{\"ad_cache_max_num\":2,\"at_least_one_each_pid\":0}");
        AdnInfo e1 = new AdnInfo("each_slot", 7, "each_p1");
        AdnInfo e2 = new AdnInfo("each_slot", 8, "each_p2");
        AdnInfo b1 = new AdnInfo("best_slot", 7, "best_p1");
        AdnInfo b2 = new AdnInfo("best_slot", 8, "best_p2");
        AdTask each = task("each_slot", e1, e2);
        AdTask best = task("best_slot", b1, b2);
        UnionAdCache<Object> cache = new UnionAdCache<>(10);

        cache.cacheAdsBySlot(Arrays.asList(adapter(each, e1, 9), adapter(each, e1, 8), adapter(each, e1, 7), adapter(each, e2, 1),
                adapter(best, b1, 9), adapter(best, b1, 8), adapter(best, b1, 7), adapter(best, b2, 1)), 2);

        // each_slot keeps the best of each pid (9 and 1); best_slot keeps the top two prices (9
        // and 8).
        assertEquals(Arrays.asList(9.0, 1.0), prices(cache.getAdsBySlot("each_slot", null, null)));
        assertEquals(Arrays.asList(9.0, 8.0), prices(cache.getAdsBySlot("best_slot", null, null)));

        // With factor 0.5, best_slot keeps only its top ad, while each_slot still keeps one ad per
        // pid.
        cache.onMaxSizeChanged(0.5f);
        assertEquals(Arrays.asList(9.0, 1.0), prices(cache.getAdsBySlot("each_slot", null, null)));
        assertEquals(Collections.singletonList(9.0), prices(cache.getAdsBySlot("best_slot", null, null)));
    }
}
