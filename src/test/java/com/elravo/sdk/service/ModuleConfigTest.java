package com.elravo.sdk.service;

import com.elravo.sdk.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModuleConfigTest {

    @Test
    public void supportedAdnsComeFromConfig() throws Exception {
        TestSdk.init();
        // The value is a comma-separated list of adn ids; 5 is in it, 3 is not.
        TestSdk.config(null, "{\"sdk_support_module_adns\":\"1,5\"}");
        assertTrue(ModuleConfig.isModuleSupported(5));
        assertFalse(ModuleConfig.isModuleSupported(3));
    }
}
