package com.elravo.sdk.business.fetchad;

import org.json.JSONObject;

/**
 * A price entry used for ranking.
 */
public class FetchAdItem {

    private final int mAdnId;
    private final String mPlacementId;
    private final double mPrice;

    public FetchAdItem(JSONObject fetchAdInfo) {
        // A missing adn_id gives 0, and a missing or non-numeric price gives 0.
        this(fetchAdInfo.optInt("adn_id"), fetchAdInfo.optString("pid"), fetchAdInfo.optDouble("price", 0));
    }

    public FetchAdItem(int adnId, String placementId, double price) {
        mAdnId = adnId;
        mPlacementId = placementId;
        mPrice = price;
    }

    public double getPrice() {
        return mPrice;
    }
}
