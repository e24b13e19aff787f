package com.elravo.sdk.ruleengine.data;

/**
 * Each slot's latest bid round.
 */
public class BidDataStore extends SlotDataStore<RuleEngineSdkData> {

    private BidDataStore() {
        super("noah_rule_engine_bid", RuleEngineSdkData.class);
    }

    private static class InstanceHolder {
        private static final BidDataStore INSTANCE = new BidDataStore();
    }

    public static BidDataStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Rounds are keyed by slot id, so each slot keeps only its latest stored round.
     */
    @Override
    String slotOf(RuleEngineSdkData data) {
        return data.slotId;
    }
}
