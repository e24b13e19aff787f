package com.elravo.sdk.service;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.FetchAdItem;
import com.elravo.sdk.iso.ReflectCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PriceAttacher {
    /**
     * Gives each CPM adapter among the first getRequestCount sorted adapters a price item under
     * key 1066, highest price first. Example: with request count 2 and sorted [A(cpm), B, C], only
     * A qualifies. The items are every CPM adapter's fetch info plus C's price, and the highest
     * goes to A.
     */
    public static void attachPrices(AdTask task, List<AdAdapter> sortedAdapters, List<AdAdapter> allAdapters) {
        List<AdAdapter> fromRequestCount = new ArrayList<>();
        for (int i = 0; i < Math.min(sortedAdapters.size(), (Integer) ReflectCall.invokeMethod(task.getRequestInfo(), new Object[0], "com.elravo.api.RequestInfo", "getRequestCount", "()I")); i++) {
            fromRequestCount.add(sortedAdapters.get(i));
        }
        if (fromRequestCount.isEmpty()) {
            return;
        }
        List<AdAdapter> cpmAdapters = new ArrayList<>();
        for (AdAdapter adapter : fromRequestCount) {
            if (adapter.getAdnProduct().isCpm()) {
                cpmAdapters.add(adapter);
            }
        }
        if (cpmAdapters.isEmpty()) {
            return;
        }
        List<FetchAdItem> fetchItems = new ArrayList<>();
        // Iterates over a copy of allAdapters. A CPM adapter outside the first group adds two
        // items: its fetch info and its price.
        for (AdAdapter adapter : new ArrayList<>(allAdapters)) {
            if (adapter.getAdnProduct().isCpm()) {
                fetchItems.add(new FetchAdItem(adapter.getAdnProduct().getFetchAdInfo()));
            }
            if (!fromRequestCount.contains(adapter)) {
                fetchItems.add(new FetchAdItem(adapter.getAdnInfo().getAdnId(), adapter.getAdnInfo().getPlacementId(), adapter.getAdnProduct().getPrice()));
            }
        }
        if (fetchItems.isEmpty()) {
            return;
        }
        sortByPriceDesc(fetchItems);
        int count = 0;
        // Items are handed out in sorted order. CPM adapters beyond the number of items get none.
        for (AdAdapter cpmAdapter : cpmAdapters) {
            if (count < fetchItems.size()) {
                cpmAdapter.getAdnProduct().put(1066, fetchItems.get(count));
                count++;
            }
        }
    }

    private static void sortByPriceDesc(List<FetchAdItem> items) {
        Collections.sort(items, new Comparator<FetchAdItem>() {
            @Override
            public int compare(FetchAdItem o1, FetchAdItem o2) {
                return Double.compare(o2.getPrice(), o1.getPrice());
            }
        });
    }
}
