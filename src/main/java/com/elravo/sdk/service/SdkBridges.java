package com.elravo.sdk.service;

import com.elravo.api.ISdkBridge;

/**
 * The SDK's bridge for its plugins.
 */
public final class SdkBridges {

    /**
     * One shared bridge; every getSdkBridge call returns this same instance.
     */
    private static final ISdkBridge BRIDGE = new ISdkBridge() {
    };

    public static ISdkBridge getSdkBridge() {
        return BRIDGE;
    }
}
