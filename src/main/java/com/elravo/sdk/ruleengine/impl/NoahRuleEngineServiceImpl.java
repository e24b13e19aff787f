package com.elravo.sdk.ruleengine.impl;

import com.elravo.sdk.business.ruleengine.RuleEngineService;
import com.elravo.sdk.ruleengine.data.RuleEngineDataManager;

/**
 * The rule-engine service that ServiceBootstrap creates by name.
 */
public class NoahRuleEngineServiceImpl implements RuleEngineService {

    @Override
    public void init() {
        // All setup is left to the rule-engine data manager singleton.
        RuleEngineDataManager.getInstance().init();
    }
}
