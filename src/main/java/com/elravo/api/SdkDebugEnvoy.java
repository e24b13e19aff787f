package com.elravo.api;

import com.elravo.api.delegate.ISdkDebugDelegator;

public final class SdkDebugEnvoy {

    /**
     * Starts with the interface defaults, so every switch is off; volatile makes an attached
     * debugger visible to every thread.
     */
    private static volatile ISdkDebugDelegator sDelegator = new ISdkDebugDelegator() {
    };

    public static ISdkDebugDelegator getInstance() {
        return sDelegator;
    }

    public static void attachDebugger(ISdkDebugDelegator delegator) {
        sDelegator = delegator;
    }
}
