package com.elravo.sdk.service;

import com.elravo.sdk.business.engine.AdEngine;

public final class AdContextHolder {

    /**
     * Volatile, so a context set on one thread reaches every reader.
     */
    private static volatile AdEngine sAdContext;

    public static AdEngine getAdContext() {
        return sAdContext;
    }

    public static void setAdContext(AdEngine adContext) {
        sAdContext = adContext;
    }
}
