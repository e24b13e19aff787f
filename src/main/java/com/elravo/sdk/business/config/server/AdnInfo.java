package com.elravo.sdk.business.config.server;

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

    private String mPlacementId;

    public AdnInfo(String slotKey, int adnId, String placementId) {
        this(slotKey, adnId);
        mPlacementId = placementId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }
}
