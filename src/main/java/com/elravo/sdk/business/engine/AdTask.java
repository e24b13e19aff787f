package com.elravo.sdk.business.engine;

import com.elravo.api.INoahConfig;
import com.elravo.api.RequestInfo;
import com.elravo.sdk.business.cache.SlotPidRegistry;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.stats.wa.WaStats;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * One ad request for one slot.
 */
public class AdTask {

    private final AdEngine mAdContext;
    private final String mSlotKey;
    private final RequestInfo mRequestInfo;
    /**
     * Random per task, so the events of each request can be told apart.
     */
    private final String mSessionId = UUID.randomUUID().toString();

    public AdTask(AdEngine adContext, String slotKey, RequestInfo requestInfo) {
        mAdContext = adContext;
        mSlotKey = slotKey;
        mRequestInfo = requestInfo;
    }

    public AdEngine getAdContext() {
        return mAdContext;
    }

    public String getSlotKey() {
        return mSlotKey;
    }

    public RequestInfo getRequestInfo() {
        return mRequestInfo;
    }

    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Registers the placement ids of the slot's ADNs, so the cache keeps their ads for this slot.
     */
    public void registerPlacementIds(List<AdnInfo> adnInfos) {
        // A set, so ADNs sharing a pid register it once; a null placement id is kept as an entry.
        Set<String> pids = new HashSet<>();
        for (AdnInfo adnInfo : adnInfos) {
            pids.add(adnInfo.getPlacementId());
        }
        // Replaces any earlier set of the slot, so the last task to register wins.
        SlotPidRegistry.register(mSlotKey, pids);
    }

    private AdListener mAdListener;

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    /**
     * Reports stat code for this slot; args are {adnKey, placementId}.
     */
    public void reportStat(int code, String[] args) {
        // args are joined with commas, e.g. {"5","p1"} gives "5,p1"; the code is sent as text.
        WaStats.onEvent(mAdContext, String.valueOf(code), mSlotKey, String.join(",", args));
    }

    public INoahConfig getNoahConfig() {
        // Reads the current global config, which is null before the first init, making this throw.
        return AdEngine.getGlobalConfig().getNoahConfig();
    }
}
