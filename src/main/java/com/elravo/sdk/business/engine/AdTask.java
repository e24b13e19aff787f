package com.elravo.sdk.business.engine;

import com.elravo.api.RequestInfo;

import java.util.UUID;

/**
 * One ad request for one slot.
 */
public class AdTask {

    private final AdEngine mAdContext;
    private final String mSlotKey;
    private final RequestInfo mRequestInfo;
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
}
