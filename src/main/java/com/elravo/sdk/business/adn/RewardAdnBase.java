/*
 * Builds reward-ad products around a RewardAdapter and turns reward verifications into event 3 on
 * the current adapter. onRewardVerified records each state through recordRewardState. With the
 * enableRewardCombine switch off, it fires event 3 at once. With the switch on, the two flags set
 * along the way are folded into one state by dispatchCombinedReward, which onAdClose runs before
 * handleAdClose. Both reward query entry points answer at once with 4, -1 and a null map.
 */
package com.elravo.sdk.business.adn;

import com.elravo.api.IRewardsQueryCallback;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.adn.adapter.RewardAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.rewards.RewardsQueryManager;
import com.elravo.sdk.iso.ReflectCall;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class RewardAdnBase<T> extends AdnBase<T> {

    // 是否已记录过状态 1
    private boolean rewardedCombineFlag;
    // 是否已记录过状态 0
    private boolean rewardedAdCombineFlag;

    protected RewardAdnBase(AdnInfo adnInfo, AdTask adTask) {
        super(adnInfo, adTask);
    }

    /**
     * Each call creates a new adapter, appends it to mAdapters and makes it currentAdapter, which
     * the reward and close paths below read; the ad type key is fixed at 6.
     */
    protected AdnProduct createRewardProduct(String placementId, double budget, double demand, JSONObject originJsonData) {
        AdnProduct product = createBaseAdnProduct();
        product.put(1049, placementId);
        product.put(105, budget);
        product.put(1060, demand);
        product.put(1010, 6);

        // A serialisation failure is only printed, so the product is still built and returned
        // without that entry.
        if (originJsonData != null) {
            try {
                product.put(1021, originJsonData.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        currentAdapter = new RewardAdapter(product, this, mAdTask);
        mAdapters.add(currentAdapter);
        return product;
    }

    @Override
    protected void processAdapter(AdAdapter adapter) {
        super.processAdapter(adapter);
    }

    @Override
    protected void onAdnEvent(AdAdapter adAdapter, int eventType, Object data) {
        super.onAdnEvent(adAdapter, eventType, data);
        // After the base class handles event 3, this logs it and starts an asynchronous reward
        // query for currentAdapter when enableAsyncQueryReward is true. It then calls onRewarded
        // if currentAdapter is a RewardAdapter.
        if (3 == eventType) {
            if (adAdapter != null) {
                RunLog.i("Noah-Reward", "[%s][%s][%s][%s][%s][reward_type:%s][enableAsyncQueryReward %b]", mAdTask.getSlotKey(), mAdTask.getSessionId(), "RewardedVideoAdn", mAdnInfo.getAdnName(),
                        mAdnInfo.getPlacementId(), adAdapter.getAdnProduct().getRewardType(),
                        ((Boolean) ReflectCall.call(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableAsyncQueryReward", "Z")).booleanValue());
            }
            if (currentAdapter != null && (Boolean) ReflectCall.call(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableAsyncQueryReward", "Z")) {
                RewardsQueryManager.getInstance().queryReward(currentAdapter, true);
            }
            if (currentAdapter instanceof RewardAdapter) {
                ((RewardAdapter) currentAdapter).onRewarded();
            }
        }
    }

    public abstract void pause();

    public abstract void resume();

    public abstract void show();

    public abstract void destroy();

    @Override
    protected void applyLoadAgent(AdnLoader.Agent<T> adnLoaderAgent) {
        // Intentionally empty
    }

    @Override
    public void queryRewards(IRewardsQueryCallback callback) {
        // No lookup is made; a non-null callback gets onResult with 4, -1 and null, and a null
        // callback is ignored.
        if (callback != null) {
            ReflectCall.callWithArgs(callback, new Object[]{4, -1, null}, "com.elravo.api.IRewardsQueryCallback", "onResult", "(IILjava/util/Map;)V");
        }
    }

    /**
     * With the combine switch on, no event fires here; the recorded state waits for
     * dispatchCombinedReward at close time.
     */
    protected void onRewardVerified(int resultType) {
        // 记录状态
        recordRewardState(resultType);
        // 未开启 enableRewardCombine 时直接执行激励回调
        if (!(Boolean) ReflectCall.call(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableRewardCombine", "Z")) {
            // 执行激励回调
            onAdnEvent(currentAdapter, 3, null);
        }
    }

    protected void onAdClose() {
        mAdTask.reportStat(113, new String[]{mAdnInfo.getAdnKey(), mAdnInfo.getPlacementId()});
        // Any combined reward is dispatched before handleAdClose, so the reward event reaches the
        // current adapter ahead of close handling.
        dispatchCombinedReward();
        handleAdClose(currentAdapter);
    }

    protected void dispatchCombinedReward() {
        if ((currentAdapter == null) || !(Boolean) ReflectCall.call(mAdTask.getRequestInfo(), "com.elravo.api.RequestInfo", "enableRewardCombine", "Z")) {
            return;
        }

        // Later checks override earlier ones: only the 0 flag gives 0, only the 1 flag gives 1,
        // both give 2, and neither leaves -1.
        int state = -1;
        if (rewardedAdCombineFlag) {
            state = 0;
        }
        if (rewardedCombineFlag) {
            state = 1;
        }
        if (rewardedAdCombineFlag && rewardedCombineFlag) {
            state = 2;
        }
        // 记录状态
        recordRewardState(state);
        // 执行激励回调
        if (state > -1) {
            // Reached only for states 0, 1 or 2; a -1 state is still written to the product but
            // triggers no reward event.
            onAdnEvent(currentAdapter, 3, null);
        }
    }

    /**
     * 记录激励视频状态
     * @param combineState 状态值，-1 表示无
     */
    private void recordRewardState(int combineState) {
        // Only 0 and 1 set a flag, so recording 2 or -1 leaves both flags as they were; nothing in
        // this class clears them.
        if (combineState == 0) {
            rewardedAdCombineFlag = true;
        } else if (combineState == 1) {
            rewardedCombineFlag = true;
        }
        // 状态写入当前广告产品
        if (currentAdapter != null) {
            // Every recorded state, including -1 and 2, overwrites key 1156 on the current product
            // when one exists.
            currentAdapter.getAdnProduct().put(1156, combineState);
        }
    }

    @Override
    public void batchQueryRewards(Map<String, List<AdnInfo>> queryRequestMap, IRewardsQueryCallback callback) {
        if (callback != null) {
            ReflectCall.callWithArgs(callback, new Object[]{4, -1, null}, "com.elravo.api.IRewardsQueryCallback", "onResult", "(IILjava/util/Map;)V");
        }
    }
}
