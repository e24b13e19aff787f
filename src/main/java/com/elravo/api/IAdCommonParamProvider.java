package com.elravo.api;

import java.util.Map;

/**
 * The host's common request parameters and app values.
 */
public interface IAdCommonParamProvider {

    Map<String, String> getCommonParams();

    Object getAppCommonParam(String method);

    /**
     * Names of the values that getAppCommonParam is asked for.
     */
    enum AppCommonParamsMethod {
        GET_AUTO_TEST_LOG_UPLOAD_SWITCH
    }
}
