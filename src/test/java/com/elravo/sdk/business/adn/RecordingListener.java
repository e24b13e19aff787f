package com.elravo.sdk.business.adn;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The slot's listener of a test: records what it hears, with the reward state of a reward.
 */
class RecordingListener implements AdListener {
    /**
     * Copy-on-write, since the async reward query reports from a worker thread while the test
     * thread reads the list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final CountDownLatch queried = new CountDownLatch(1);

    @Override
    public void onAdShow(AdAdapter adapter) {
        events.add("show");
    }

    @Override
    public void onAdClick(AdAdapter adapter) {
        events.add("click");
    }

    @Override
    public void onAdDismiss(AdAdapter adapter) {
        events.add("dismiss");
    }

    @Override
    public void onRewarded(AdAdapter adapter) {
        events.add("reward " + adapter.getAdnProduct().getRewardType());
    }

    @Override
    public void onResult(int code, int rewardType, Map<String, Object> rewards) {
        events.add("query " + code + " " + rewardType + " " + rewards);
        // Released by the first query result; later results only add events.
        queried.countDown();
    }
}
