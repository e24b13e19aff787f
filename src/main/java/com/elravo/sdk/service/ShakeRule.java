package com.elravo.sdk.service;

/**
 * The rule engine's shake settings for one ad; unset values fall back to the slot config.
 */
public class ShakeRule {

    public int shift;
    public int angle;
    /**
     * -1 marks acc, time and logoSwitch as unset; shift and angle default to 0.
     */
    public float acc = -1;
    public long time = -1;
    public int logoSwitch = -1;
}
