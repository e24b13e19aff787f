package com.elravo.sdk.service;

import com.elravo.api.SdkDebugEnvoy;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.dg.SdkDebugEnvoyImp;
import com.elravo.sdk.ruleengine.impl.NoahRuleEngineServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceBootstrapTest {

    @Test
    public void engineInitStartsRuleEngineDefaultServiceAndDebugger() {
        // commit() writes synchronously, so both values are in place when TestSdk.init() starts
        // the debugger; the last two asserts check they were read.
        RuntimeEnvironment.getApplication().getSharedPreferences(SdkDebugEnvoyImp.SETTINGS, 0).edit()
                .putBoolean("hc_mock_one_api", true).putString("hc_mock_url", "http://127.0.0.1:1/mock").commit();
        TestSdk.init();
        assertTrue(ServiceBootstrap.getRuleEngineService() instanceof NoahRuleEngineServiceImpl);
        assertTrue(ServiceBootstrap.getDefaultService() instanceof DefaultServiceImpl);
        assertNotNull(ServiceBootstrap.getRenderService());
        assertTrue(SdkDebugEnvoy.getInstance().isHcMockOneApi());
        assertEquals("http://127.0.0.1:1/mock", SdkDebugEnvoy.getInstance().getDebugHCMockUrl());
    }
}
