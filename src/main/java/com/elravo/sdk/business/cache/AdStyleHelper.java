package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.ad.AdExtras;
import com.elravo.sdk.service.TouchParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The style values an ad is matched by in the config rules.
 */
public final class AdStyleHelper {

    public static Map<String, String> buildParams(TouchParams params) {
        // HashMap keeps nulls, so a missing ad key or ind value goes in as null.
        Map<String, String> map = new HashMap<>();
        map.put("adn_id", String.valueOf(params.adnId));
        map.put("slot_key", params.slotKey);
        map.put("create_type", String.valueOf(params.createType));
        map.put("ad_key", params.adKey);
        map.put("ind1", params.ind1);
        map.put("ind2", params.ind2);
        map.put("ind3", params.ind3);
        return map;
    }

    /**
     * The style an ad's shake settings are looked up for: its create type.
     */
    public static String resolveShakeStyle(AdExtras adExtras) {
        // The number as text, for example create type 0 gives "0".
        return String.valueOf(adExtras.getCreateType());
    }
}
