package com.elravo.sdk.business.rewards;

import com.elravo.common.ThreadManager;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.adn.adapter.RewardAdapter;

/**
 * Asks a rewarded ad's ADN for its rewards; the answer goes to the slot's listener.
 */
public final class RewardsQueryManager {

    private static final class SingletonHolder {
        private static final RewardsQueryManager INSTANCE = new RewardsQueryManager();
    }

    public static RewardsQueryManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Async queries run on a worker thread, others on the caller's.
     */
    public void queryReward(final AdAdapter adapter, boolean async) {
        // Adapters that aren't RewardAdapters are ignored and no callback is made.
        if (!(adapter instanceof RewardAdapter)) {
            return;
        }
        // The listener is read when the query runs, so on the async path a later setAdListener
        // takes effect.
        Runnable query = () -> ((RewardAdapter) adapter).getAdn().queryRewards(adapter.getAdTask().getAdListener());
        if (async) {
            ThreadManager.execute(query);
        } else {
            query.run();
        }
    }
}
