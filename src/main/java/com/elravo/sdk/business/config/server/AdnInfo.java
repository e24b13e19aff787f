package com.elravo.sdk.business.config.server;

import com.elravo.sdk.service.AdContextHolder;

/**
 * One ADN entry of a slot's server config.
 */
public class AdnInfo {

    private final String mSlotKey;
    private final int mAdnId;

    public AdnInfo(String slotKey, int adnId) {
        mSlotKey = slotKey;
        mAdnId = adnId;
    }

    public String getSlotKey() {
        return mSlotKey;
    }

    public int getAdnId() {
        return mAdnId;
    }

    /**
     * Not final: only the three-argument constructor sets it, so it stays null otherwise.
     */
    private String mPlacementId;

    public AdnInfo(String slotKey, int adnId, String placementId) {
        this(slotKey, adnId);
        mPlacementId = placementId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    /**
     * The id as text, e.g. adnId 5 gives "5"; getAdnName returns the same.
     */
    public String getAdnKey() {
        return String.valueOf(mAdnId);
    }

    public String getAdnName() {
        return getAdnKey();
    }

    /**
     * How many ads one load of this ADN asks for: the slot's load_count_<adnId>, 1 by default.
     */
    public int getLoadCount() {
        // Read on every call, so a config update applies to the next load; a non-numeric value
        // gives 1.
        return AdContextHolder.getAdContext().getServerConfig().getInt(mSlotKey, "load_count_" + mAdnId, 1);
    }

    /**
     * The shake style of this ADN's ads: the slot's shake_style_<adnId>, 0 (none) by default.
     */
    public int getShakeStyle() {
        return AdContextHolder.getAdContext().getServerConfig().getInt(mSlotKey, "shake_style_" + mAdnId, 0);
    }
}
