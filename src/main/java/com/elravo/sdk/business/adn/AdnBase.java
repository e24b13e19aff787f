package com.elravo.sdk.business.adn;

import com.elravo.api.IRewardsQueryCallback;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One ADN's part in a slot's task. An ADN module extends one of the bases (native, reward,
 * splash); each product it makes gets an adapter, the latest being currentAdapter.
 */
public abstract class AdnBase<T> {

    protected final AdTask mAdTask;
    protected final AdnInfo mAdnInfo;
    protected final List<AdAdapter> mAdapters = new ArrayList<>();
    protected AdAdapter currentAdapter;

    protected AdnBase(AdnInfo adnInfo, AdTask adTask) {
        mAdnInfo = adnInfo;
        mAdTask = adTask;
    }

    public AdnInfo getAdnInfo() {
        return mAdnInfo;
    }

    protected AdnProduct createBaseAdnProduct() {
        return new AdnProduct();
    }

    protected void processAdapter(AdAdapter adapter) {
    }

    protected void onAdnEvent(AdAdapter adAdapter, int eventType, Object data) {
        RunLog.d("Noah-Adn", "[%s][%s] event %d", mAdTask.getSlotKey(), mAdnInfo.getPlacementId(), eventType);
    }

    /**
     * A closed ad is dismissed: the slot's listener hears it.
     */
    protected void handleAdClose(AdAdapter adapter) {
        if (adapter != null) {
            adapter.notifyAdDismiss();
        }
    }

    protected void applyLoadAgent(AdnLoader.Agent<T> adnLoaderAgent) {
    }

    public void queryRewards(IRewardsQueryCallback callback) {
    }

    public void batchQueryRewards(Map<String, List<AdnInfo>> queryRequestMap, IRewardsQueryCallback callback) {
    }

    public void destroy(AdAdapter adapter) {
        mAdapters.remove(adapter);
        if (currentAdapter == adapter) {
            currentAdapter = null;
        }
    }
}
