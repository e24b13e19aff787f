package com.elravo.api.delegate;

import com.elravo.remote.ShellAdContext;

import org.json.JSONObject;

/**
 * The SDK's debug switches; each is off until a debugger that turns it on is attached.
 */
public interface ISdkDebugDelegator {

    /**
     * Does nothing by default.
     */
    default void init(ShellAdContext adContext) {
    }

    /**
     * Every default answers false or null, so a debugger overrides only the switches it turns on.
     */
    default boolean isDebugEnable() {
        return false;
    }

    default boolean enableAppLifecycleTestEnv() {
        return false;
    }

    default boolean enableAppLifecycleStatUpload() {
        return false;
    }

    default boolean isDDDOpen() {
        return false;
    }

    default boolean isHcMockOneApi() {
        return false;
    }

    default String getDebugHCMockUrl() {
        return null;
    }

    default JSONObject getHookTemplate() {
        return null;
    }

    default String getDebugMonitorInfoUrl() {
        return null;
    }
}
