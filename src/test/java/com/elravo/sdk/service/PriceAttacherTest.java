package com.elravo.sdk.service;

import com.elravo.api.RequestInfo;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.FetchAdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PriceAttacherTest {

    /**
     * Builds an adapter whose product holds its placement id under key 1049 and its price under
     * priceKey; only priceKey differs between the two kinds used below.
     */
    private static AdAdapter adapter(AdTask task, int adnId, int priceKey, double price) {
        AdnProduct product = new AdnProduct();
        product.put(1049, "pid" + adnId);
        product.put(priceKey, price);
        return new AdAdapter(product, new AdnInfo("price_slot", adnId, "pid" + adnId), task, "ad");
    }

    @Test
    public void cpmWinnersGetPricesBestFirst() throws Exception {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.requestCount = 2;
        AdTask task = new AdTask(TestSdk.init(), "price_slot", requestInfo);
        AdAdapter cpm10 = adapter(task, 1, 1083, 10);
        AdAdapter cpm6 = adapter(task, 2, 1083, 6);
        AdAdapter budget8 = adapter(task, 3, 105, 8);
        AdAdapter budget3 = adapter(task, 4, 105, 3);
        List<AdAdapter> sorted = Arrays.asList(cpm10, cpm6, budget8, budget3);

        // The same list is passed as both arguments.
        PriceAttacher.attachPrices(task, sorted, sorted);

        assertEquals(10, ((FetchAdItem) cpm10.getAdnProduct().get(1066)).getPrice(), 0);
        Field adnId = FetchAdItem.class.getDeclaredField("mAdnId");
        adnId.setAccessible(true);
        assertEquals(1, adnId.getInt(cpm10.getAdnProduct().get(1066)));
        // Prices across all four, best first, are 10, 8, 6, 3; the two key-1083 adapters take the
        // top two, so the second is handed 8, not its own 6.
        assertEquals(8, ((FetchAdItem) cpm6.getAdnProduct().get(1066)).getPrice(), 0);
        // Adapters priced under key 105 get no item under key 1066.
        assertNull(budget8.getAdnProduct().get(1066));
        assertNull(budget3.getAdnProduct().get(1066));
    }
}
