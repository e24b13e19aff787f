package com.elravo.sdk.ruleengine.config;

import com.elravo.sdk.service.AdContextHolder;

/**
 * The rule engine's global switch: config rule_engine_enable, on unless set to 0.
 */
public class RuleEngineConfig {

    private static class InstanceHolder {
        private static final RuleEngineConfig INSTANCE = new RuleEngineConfig();
    }

    public static RuleEngineConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only a value of exactly 1 enables the engine, and 1 is the default when unset.
     */
    public boolean isEnable() {
        return AdContextHolder.getAdContext().getServerConfig().getInt("rule_engine_enable", 1) == 1;
    }
}
