package com.elravo.sdk.service;

import android.widget.TextView;

import com.elravo.api.RequestInfo;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadToastHelperTest {

    private static AdAdapter adapter(String slot, int adnId, String interactType) {
        AdnProduct product = new AdnProduct();
        // The interaction type decides whether the ad counts as a download ad.
        product.put(1001, interactType);
        return new AdAdapter(product, new AdnInfo(slot, adnId, "pid"), new AdTask(TestSdk.init(), slot, new RequestInfo()), "ad");
    }

    @Test
    public void clickOnDownloadAdShowsTheConfiguredToastOnTheMainThread() throws Exception {
        TestSdk.init();
        TestSdk.config("toast_slot", "{\"noah_dl_toast\":1}");
        // The switch is set per slot, while the toast text comes from the global config.
        TestSdk.config(null, "{\"noah_dl_toasttext\":\"download started\"}");

        adapter("toast_slot", 5, "download").notifyAdClick();
        // The toast is posted with a delay, so none shows right after the click.
        assertEquals(0, ShadowToast.shownToastCount());
        TestSdk.advance(600);

        assertEquals(1, ShadowToast.shownToastCount());
        TextView tv = ShadowToast.getLatestToast().getView().findViewById(ResourceUtil.getViewId("noah_sdk_toast_tv"));
        assertEquals("download started", tv.getText().toString());
    }

    @Test
    public void toastOnlyForDownloadAdsOfOtherAdnsWithinCountAndInterval() throws Exception {
        TestSdk.init();
        TestSdk.config("toast_slot", "{\"noah_dl_toast\":1}");

        // No toast for adn 1, for a non-download interaction or for a slot without noah_dl_toast.
        DownloadToastHelper.showDownloadToastFor(adapter("toast_slot", 1, "download"));
        DownloadToastHelper.showDownloadToastFor(adapter("toast_slot", 5, "open"));
        DownloadToastHelper.showDownloadToastFor(adapter("silent_slot", 5, "download"));
        TestSdk.advance(600);
        assertEquals(0, ShadowToast.shownToastCount());

        DownloadToastHelper.showDownloadToastFor(adapter("toast_slot", 5, "download"));
        // The second toast falls within the interval and is not shown.
        DownloadToastHelper.showDownloadToastFor(adapter("toast_slot", 5, "download"));
        TestSdk.advance(600);
        assertEquals(1, ShadowToast.shownToastCount());

        TestSdk.config(null, "{\"noah_dl_toastinterval\":0}");
        try {
            // Lets some time pass since the last toast before checking an interval of 0.
            Thread.sleep(5);
            DownloadToastHelper.showDownloadToastFor(adapter("toast_slot", 5, "download"));
            TestSdk.advance(600);
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            // Put back so later tests keep the interval of 10.
            TestSdk.config(null, "{\"noah_dl_toastinterval\":10}");
        }
    }
}
