/*
 * Holds the key names for reward type, cached reward type and reward success id.
 */
package com.elravo.sdk.stats;

public final class RewardKeys {

    public static String rewardType = "reward_type";

    public static String cacheRewardType = "cache_reward_type";

    public static String rewardSuccessId = "reward_success_id";
}
