package com.elravo.sdk.business.ruleengine;

/**
 * The rule engine service; init sets it up.
 */
public interface RuleEngineService {
    void init();
}
