package com.elravo.sdk.business.bidding;

import com.alibaba.fastjson.JSONObject;
import com.elravo.sdk.business.engine.AdTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the bid feedback for a task's next request, for its builder to take once.
 */
public class FeedbackBidInfoManager {

    /**
     * ConcurrentHashMap, so a null bid info throws NullPointerException.
     */
    private final Map<AdTask, JSONObject> mBidInfos = new ConcurrentHashMap<>();

    private static final class SingletonHolder {
        private static final FeedbackBidInfoManager INSTANCE = new FeedbackBidInfoManager();
    }

    public static FeedbackBidInfoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void putBidInfoObj(AdTask adTask, JSONObject bidInfo) {
        // Replaces feedback that was not yet taken.
        mBidInfos.put(adTask, bidInfo);
    }

    public JSONObject takeBidInfoObj(AdTask adTask) {
        // Removes on take, so a second take for the same task returns null.
        return mBidInfos.remove(adTask);
    }
}
