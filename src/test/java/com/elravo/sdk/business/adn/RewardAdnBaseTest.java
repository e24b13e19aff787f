package com.elravo.sdk.business.adn;

import com.elravo.api.RequestInfo;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.RewardAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardAdnBaseTest {

    /** An ADN module's rewarded ADN: fills only the abstract members. */
    static class RewardAdn extends RewardAdnBase<Object> {
        RewardAdn(AdnInfo adnInfo, AdTask adTask) {
            super(adnInfo, adTask);
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void show() {
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * asyncQuery and combine set the request's async reward query and reward combine switches.
     */
    private static RewardAdn adn(RecordingListener listener, boolean asyncQuery, boolean combine) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.enableAsyncQueryReward = asyncQuery;
        requestInfo.enableRewardCombine = combine;
        AdTask task = new AdTask(TestSdk.init(), "reward_slot", requestInfo);
        task.setAdListener(listener);
        return new RewardAdn(new AdnInfo("reward_slot", 1, "pid1"), task);
    }

    @Test
    public void rewardedAdRewardsQueriesAndCloses() throws Exception {
        RecordingListener listener = new RecordingListener();
        RewardAdn adn = adn(listener, true, false);

        AdnProduct product = adn.createRewardProduct("pid1", 2.5, 3.5, new JSONObject("{\"a\":1}"));
        // The two doubles land in 105 and 1060, and the JSON extra is kept as its string. For this
        // reward product, 1010 holds 6.
        assertEquals(Arrays.asList("pid1", 2.5, 3.5, 6, "{\"a\":1}"),
                Arrays.asList(product.get(1049), product.get(105), product.get(1060), product.get(1010), product.get(1021)));
        assertTrue(adn.currentAdapter instanceof RewardAdapter);
        assertEquals(product, adn.currentAdapter.getAdnProduct());

        adn.onRewardVerified(1);
        // Waits for the query so its event is among the first two, ahead of the dismiss.
        assertTrue(listener.queried.await(5, TimeUnit.SECONDS));
        adn.onAdClose();
        // The async query answers on a worker thread, so it may come before or after the reward.
        assertEquals(new HashSet<>(Arrays.asList("reward 1", "query 4 -1 null")), new HashSet<>(listener.events.subList(0, 2)));
        assertEquals("dismiss", listener.events.get(2));

        // Read right after the call. With an empty map, the result comes back on the calling
        // thread with the same code 4 and reward type -1.
        adn.batchQueryRewards(Collections.emptyMap(), listener);
        assertEquals("query 4 -1 null", listener.events.get(3));
    }

    @Test
    public void combinedRewardSentOnCloseWithRecordedStates() {
        // Reward states verified in each round. The combined reward sent on close is 0, 1 or 2, or
        // nothing when none was verified.
        int[][] verified = {{0}, {1}, {1, 0}, {}};
        String[] expected = {"reward 0", "reward 1", "reward 2", null};
        for (int i = 0; i < verified.length; i++) {
            RecordingListener listener = new RecordingListener();
            RewardAdn adn = adn(listener, false, true);
            AdnProduct product = adn.createRewardProduct("pid1", 1, 1, null);
            for (int state : verified[i]) {
                adn.onRewardVerified(state);
            }
            // With combining on, verification alone tells the listener nothing until the close.
            assertEquals(Collections.emptyList(), listener.events);

            adn.onAdClose();

            assertEquals(expected[i] == null ? Collections.singletonList("dismiss") : Arrays.asList(expected[i], "dismiss"), listener.events);
            // The product's reward type matches what was sent, and stays -1 when nothing was
            // verified.
            assertEquals(expected[i] == null ? -1 : i, (int) product.getRewardType());
        }
    }
}
