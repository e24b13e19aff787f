package com.elravo.sdk.business.adn;

import android.view.ViewGroup;

import com.elravo.api.RequestInfo;
import com.elravo.api.SdkAdDetail;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.SplashAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.common.glide.ImageResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashAdnBaseTest {

    /** An ADN module's splash ADN: fills the abstract members, opts in to the click-type rule on demand. */
    static class SplashAdn extends SplashAdnBase<Object> {
        /**
         * Off by default, so the base skips the click-type rule until a test sets it.
         */
        boolean clickTypeRule;
        JSONObject ruleInput;

        SplashAdn(AdnInfo adnInfo, AdTask adTask) {
            super(adnInfo, adTask);
        }

        @Override
        protected boolean needClickTypeRule() {
            return clickTypeRule;
        }

        @Override
        protected JSONObject getRuleInputData() {
            return ruleInput;
        }

        @Override
        protected void applyRuleResult(AdnProduct product, Map<String, Object> resultMap) {
            // Writes into 1001, the key that both getInteractType and the interact_type param
            // read.
            product.put(1001, resultMap.get("interact_type"));
        }

        @Override
        public void show(ViewGroup container) {
        }

        @Override
        public void destroy() {
        }
    }

    private static SplashAdn adn(String slot, int adnId, RecordingListener listener) {
        AdTask task = new AdTask(TestSdk.init(), slot, new RequestInfo());
        task.setAdListener(listener);
        return new SplashAdn(new AdnInfo(slot, adnId, "pid" + adnId), task);
    }

    private static AdnProduct product(SplashAdn adn, long showTime, double ecpm) {
        // The true argument lands in 1014 as 1. showTime and ecpm fill 1028 and 1083.
        return adn.createSplashAdProduct("pid1", 2, 3, 4, ecpm, null, new SdkAdDetail(), null, true, 5, false, showTime, new ImageResult());
    }

    @Test
    public void splashProductInteractionsAndSwitches() throws Exception {
        RecordingListener listener = new RecordingListener();
        SplashAdn adn = adn("splash_slot", 1, listener);

        // A zero show time or ecpm leaves 1028 and 1083 unset rather than storing 0.
        AdnProduct empty = product(adn, 0, 0);
        assertNull(empty.get(1028));
        assertNull(empty.get(1083));
        AdnProduct product = product(adn, 3000, 9.5);
        // The int arguments 2 and 3 come back as the doubles 2.0 and 3.0.
        assertEquals(Arrays.asList("pid1", 2.0, 3.0, 4, 1, 5, false, 3000L, 9.5, false),
                Arrays.asList(product.get(1049), product.get(105), product.get(1060), product.get(1010), product.get(1014),
                        product.get(1015), product.get(1027), product.get(1028), product.get(1083), product.get(526)));
        assertTrue(adn.currentAdapter instanceof SplashAdapter);
        assertSame(product, adn.currentAdapter.getAdnProduct());

        product.put(1000, "ad7");
        product.put(1001, "download");
        // Built at call time from 1000 and 1001, as put just above, plus the task's session id.
        Map<String, String> params = adn.adCallback.buildInteractParams();
        assertEquals("ad7", params.get("ad_id"));
        assertEquals("download", params.get("interact_type"));
        assertEquals(adn.mAdTask.getSessionId(), params.get("session_id"));
        adn.adCallback.onAdShow();
        adn.adCallback.onAdClick();
        adn.adCallback.onAdDismiss();
        assertEquals(Arrays.asList("show", "click", "dismiss"), listener.events);
        assertSame(adn.mAdnInfo, adn.adCallback.getAdnInfo());

        // Both switches are on unless the slot config sets them to 0. A config change is seen
        // without rebuilding the ADN.
        assertTrue(adn.enableSplashBannerStyleDetect());
        assertTrue(adn.enableSplashBannerTemplateStyle());
        TestSdk.config("splash_slot", "{\"splash_style_safety_detect\":0,\"splash_enable_third_sdk_banner_template\":0}");
        assertFalse(adn.enableSplashBannerStyleDetect());
        assertFalse(adn.enableSplashBannerTemplateStyle());

        // Stored in 1046 as the string "1" or "0", not as a boolean.
        adn.setHasSplashFloatingCover(true);
        assertEquals("1", product.get(1046));
        adn.setHasSplashFloatingCover(false);
        assertEquals("0", product.get(1046));
    }

    @Test
    public void clickTypeRuleNeedsOptInSwitchInputAndMatch() throws Exception {
        // For ADN 1 with style "a", the first rule is skipped for its adn_id 2 and the second does
        // not match. Only the third gives "download".
        TestSdk.config("rule_slot", "{\"splash_click_type_rules\":[{\"adn_id\":2,\"match\":{\"style\":\"a\"},\"result\":{\"interact_type\":\"other_adn\"}},"
                + "{\"match\":{\"style\":\"b\"},\"result\":{\"interact_type\":\"browser\"}},"
                + "{\"match\":{\"style\":\"a\"},\"result\":{\"interact_type\":\"download\"}}]}");
        // No listener, since this test only reads products.
        SplashAdn adn = adn("rule_slot", 1, null);
        adn.ruleInput = new JSONObject("{\"style\":\"a\"}");

        // A rule applies only when the opt-in, the enable switch and matching input are all
        // present.
        assertNull(product(adn, 0, 0).getInteractType());
        adn.clickTypeRule = true;
        assertNull(product(adn, 0, 0).getInteractType());
        // The rules configured above still apply after this call.
        TestSdk.config("rule_slot", "{\"splash_click_type_rule_enable\":1}");
        assertEquals("download", product(adn, 0, 0).getInteractType());

        adn.ruleInput = new JSONObject("{\"style\":\"c\"}");
        assertNull(product(adn, 0, 0).getInteractType());
        // Null rule input gives no result rather than failing.
        adn.ruleInput = null;
        assertNull(product(adn, 0, 0).getInteractType());
    }
}
