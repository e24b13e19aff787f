package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.sdk.business.cache.AdEntity;

import java.util.Collections;
import java.util.List;

/**
 * Orders cached ads best first: highest price first, equal prices keep their order.
 */
public final class AdSorter {

    public static <T> void sort(List<AdEntity<T>> ads) {
        // Comparing b to a makes the order descending, e.g. 3.0, 2.5, 1.0.
        Collections.sort(ads, (a, b) -> Double.compare(b.getPrice(), a.getPrice()));
    }
}
