package com.elravo.sdk.dg;

import android.content.SharedPreferences;

import com.elravo.api.delegate.ISdkDebugDelegator;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sp.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's debugger: each switch is read from the settings store {@link #SETTINGS}, which a run
 * sets (all off until set).
 */
public class SdkDebugEnvoyImp implements ISdkDebugDelegator {

    public static final String SETTINGS = "noah_sdk_debug";

    private static final class InstanceHolder {
        private static final SdkDebugEnvoyImp INSTANCE = new SdkDebugEnvoyImp();
    }

    private SdkDebugEnvoyImp() {
    }

    public static SdkDebugEnvoyImp getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Read on every call, so a change to the store takes effect at the next check without a
     * restart.
     */
    private static SharedPreferences settings() {
        return SharedPreferencesUtils.getSharedPreferences(AdEngine.getApplicationContext(), SETTINGS);
    }

    @Override
    public boolean isDebugEnable() {
        return settings().getBoolean("debug_enable", false);
    }

    @Override
    public boolean enableAppLifecycleTestEnv() {
        return settings().getBoolean("app_lifecycle_test_env", false);
    }

    @Override
    public boolean enableAppLifecycleStatUpload() {
        return settings().getBoolean("app_lifecycle_stat_upload", false);
    }

    @Override
    public boolean isDDDOpen() {
        return settings().getBoolean("ddd_open", false);
    }

    @Override
    public boolean isHcMockOneApi() {
        return settings().getBoolean("hc_mock_one_api", false);
    }

    @Override
    public String getDebugHCMockUrl() {
        // null when no mock URL is stored.
        return settings().getString("hc_mock_url", null);
    }

    @Override
    public String getDebugMonitorInfoUrl() {
        return settings().getString("monitor_info_url", null);
    }

    /**
     * A stored template that is not valid JSON gives null, the same as none stored.
     */
    @Override
    public JSONObject getHookTemplate() {
        try {
            String template = settings().getString("hook_template", null);
            return template == null ? null : new JSONObject(template);
        } catch (JSONException e) {
            return null;
        }
    }
}
