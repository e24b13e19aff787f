package com.elravo.sdk.ruleengine.data;

/**
 * Each slot's latest insurance requests.
 */
public class InsDataStore extends SlotDataStore<InsRequestData> {

    private InsDataStore() {
        super("noah_rule_engine_ins", InsRequestData.class);
    }

    private static class InstanceHolder {
        private static final InsDataStore INSTANCE = new InsDataStore();
    }

    public static InsDataStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each request list is filed under its first entry's slot id; a later list for that slot
     * replaces it.
     */
    @Override
    String slotOf(InsRequestData data) {
        return data.slotId;
    }
}
