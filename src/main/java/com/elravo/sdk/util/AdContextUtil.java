package com.elravo.sdk.util;

import com.elravo.sdk.business.engine.AdEngine;

import java.util.Map;

public class AdContextUtil {

    /**
     * The host's common device and app parameters, sent with a request.
     */
    public static Map<String, String> getContextInfo(AdEngine adContext) {
        // Null when the host has set no parameter provider.
        return adContext.getParamProvider() == null ? null : adContext.getParamProvider().getCommonParams();
    }
}
