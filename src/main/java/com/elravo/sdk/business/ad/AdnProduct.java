package com.elravo.sdk.business.ad;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One ADN ad offer: values under int keys (1049 placement id, 105 budget, 1083 eCPM, ...).
 */
public class AdnProduct {

    /**
     * ConcurrentHashMap rejects null values, which is why put skips them.
     */
    private final Map<Integer, Object> mValues = new ConcurrentHashMap<>();
    private int mAdnId;

    public void setAdnId(int adnId) {
        mAdnId = adnId;
    }

    public void put(int key, Object value) {
        // A null value is dropped, and it leaves any earlier value under that key in place.
        if (value != null) {
            mValues.put(key, value);
        }
    }

    public Object get(int key) {
        return mValues.get(key);
    }

    public String getAdId() {
        Object adId = mValues.get(1000);
        return adId == null ? null : String.valueOf(adId);
    }

    public String getInteractType() {
        Object type = mValues.get(1001);
        return type == null ? null : String.valueOf(type);
    }

    /**
     * A CPM offer carries the eCPM the ADN bid (1083).
     */
    public boolean isCpm() {
        // Any Number counts as CPM. generateAdapters only stores 1083 when the price is above 0.
        return mValues.get(1083) instanceof Number;
    }

    /**
     * The bid eCPM for a CPM offer, else the configured budget.
     */
    public double getPrice() {
        Object price = isCpm() ? mValues.get(1083) : mValues.get(105);
        // A missing or non-number price gives 0. For example, with no 1083 and 105 = 20, the price
        // is 20.0.
        return price instanceof Number ? ((Number) price).doubleValue() : 0;
    }

    public JSONObject getFetchAdInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("adn_id", mAdnId);
            // With org.json, a null pid removes the key instead of storing it.
            info.put("pid", mValues.get(1049));
            info.put("price", getPrice());
        } catch (JSONException ignored) {
        }
        return info;
    }

    /**
     * The reward state recorded for a rewarded product (1156).
     */
    public Integer getRewardType() {
        // 1156 must hold an Integer or be absent; another type throws ClassCastException.
        return (Integer) mValues.get(1156);
    }
}
