package com.elravo.adn.huichuan.utils;

import com.alibaba.fastjson.JSONObject;
import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.api.RequestInfo;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.bidding.FeedbackBidInfoManager;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashShakeUtilTest {

    /**
     * appParams come as key, value pairs. An odd count throws on the missing value.
     */
    private static AdTask task(String slot, String... appParams) {
        RequestInfo info = new RequestInfo();
        info.appParams = new HashMap<>();
        for (int i = 0; i < appParams.length; i += 2) {
            info.appParams.put(appParams[i], appParams[i + 1]);
        }
        info.enableJumpOutBySensor = true;
        return new AdTask(TestSdk.init(), slot, info);
    }

    @Test
    public void splashParamsFromAppParamsConfigAndBidInfo() throws Exception {
        AdTask task = task("ssu_slot", "hc_rtb_shake_accelertion", "1,2,3", "hc_shake_turn_control", "2;10;1", "hc_shake_ad_source", "src");
        // Acceleration is set in both places and the slot config wins. Turn control is only in app
        // params and twist only in config. Fall control keeps its default "1;35;1".
        TestSdk.config("ssu_slot", "{\"hc_rtb_shake_accelertion\":\"1,2,3,4\",\"hc_shake_twist_control\":\"3;20;1\"}");
        // Per-adn key for adn 1: it turns shake clicks off and sets download style 2.
        TestSdk.config("ssu_slot:1", "{\"sdk_shake_clickable\":0,\"hcsdk_splash_download_style\":2}");
        FeedbackBidInfoManager.getInstance().putBidInfoObj(task, JSONObject.parseObject("{\"adn_ad_list\":\"x\",\"stat_info\":{\"cid\":\"9\"}}"));

        HCRequestParams params = SplashShakeUtil.buildSplashInfo(task, new AdnInfo("ssu_slot", 1, "pid"));
        assertTrue(params.splash);
        assertEquals("pid", params.slotId);
        assertEquals("1,2,3,4", params.shakeAcceleration);
        assertEquals("2;10;1", params.turnControl);
        assertEquals("3;20;1", params.twistControl);
        assertEquals("1;35;1", params.fallControl);
        assertEquals("src", params.shakeAdSource);
        assertFalse(params.shakeClickable);
        assertEquals(2, params.downloadStyle);
        assertTrue(params.enableJumpOutBySensor);
        assertFalse(params.forbidSplashRotationStyle);
        assertEquals("x", params.adnAdList);
        assertEquals("9", params.statInfo.get("cid"));

        // For adn 2 these splash fields stay null and shakeClickable stays true, as no per-adn
        // config exists.
        HCRequestParams other = SplashShakeUtil.buildSplashInfo(task, new AdnInfo("ssu_slot", 2, "pid2"));
        assertNull(other.shakeAcceleration);
        assertNull(other.shakeAdSource);
        assertNull(other.adnAdList);
        assertTrue(other.shakeClickable);
    }

    @Test
    public void configStringsTryAppParamsThenSlotConfigThroughTheValidator() throws Exception {
        TestSdk.init();
        TestSdk.config("ssu_slot2", "{\"k\":\"slot\"}");
        // Accepts only values longer than four characters.
        SplashShakeUtil.ValueValidator isLong = value -> value != null && value.length() > 4;
        assertEquals("app_value", SplashShakeUtil.getValidConfigString(task("ssu_slot2", "k", "app_value"), "k", "def", isLong));
        // "app" fails the validator and falls back to the default, not to the slot value.
        assertEquals("def", SplashShakeUtil.getValidConfigString(task("ssu_slot2", "k", "app"), "k", "def", isLong));
        // An empty app value falls through to the slot config.
        assertEquals("slot", SplashShakeUtil.getConfigString(task("ssu_slot2", "k", ""), "k", "def"));
    }
}
