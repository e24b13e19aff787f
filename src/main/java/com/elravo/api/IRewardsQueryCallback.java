package com.elravo.api;

import java.util.Map;

/**
 * The answer to a reward query: a result code, the reward type, and the rewards (null when none).
 */
public interface IRewardsQueryCallback {
    /**
     * rewards may be null, so check it before reading.
     */
    void onResult(int code, int rewardType, Map<String, Object> rewards);
}
