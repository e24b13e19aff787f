package com.meltezo.adv2.glob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltezo.base.sdk.ad.api.CAdVideoData;
import com.meltezo.base.sdk.ad.config.BaseAdRequestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickAdManagerTest {
    private static final int CSJ = 1;
    private static final int GDT = 2;
    /**
     * The manager is a singleton; each test calls init first to set its own skip rules.
     */
    private final PickAdManager manager = PickAdManager.getInstance();
    private final CAdVideoData csj = new CAdVideoData(new BaseAdRequestConfig(), CSJ);
    private final CAdVideoData gdt = new CAdVideoData(new BaseAdRequestConfig(), GDT);

    /**
     * Reports one exposure of the ad's type.
     */
    private void show(CAdVideoData ad) {
        manager.onAdExposure(ad.getConfig(), ad.getAdType(), 1000L, false, "1006821", "title", false);
    }

    @Test
    public void skipsACompanyUntilItsGapOfOtherExposures() {
        // csj must wait for 2 exposures of other companies after its own; before any exposure
        // nothing is skipped and the skip string is empty.
        manager.init(Collections.singletonMap("csj", 2));
        assertTrue(manager.needSkipAd());
        assertEquals("", manager.getSkipStr());

        assertSame(csj, manager.selectAd(Arrays.asList(csj, gdt)));
        // A picked csj is marked as picked under the skip rules, and its exposure shows in the
        // skip string.
        assertTrue(csj.getConfig().isPickAfterSkipAd());
        show(csj);
        assertEquals("afterSkip:csj,", manager.getSkipStr());
        assertSame(gdt, manager.selectAd(Arrays.asList(csj, gdt)));
        show(gdt);
        // After one gdt exposure csj is still skipped, so selectAd answers null; after two it is
        // chosen again and the skip string clears.
        assertNull(manager.selectAd(Collections.singletonList(csj)));
        show(gdt);
        assertSame(csj, manager.selectAd(Collections.singletonList(csj)));
        assertEquals("", manager.getSkipStr());
    }

    @Test
    public void setSkipCsjAdNumKeepsTheLargerGap() {
        manager.init(Collections.singletonMap("csj", 3));
        // 1 is below the gap of 3 set by init, so 3 stays.
        manager.setSkipCsjAdNum(1);
        assertSame(csj, manager.selectAd(Collections.singletonList(csj)));
        show(csj);
        show(gdt);
        show(gdt);
        assertNull(manager.selectAd(Collections.singletonList(csj)));

        // init(null) clears the rules; setSkipCsjAdNum alone turns skipping back on with a gap of
        // 1.
        manager.init(null);
        assertFalse(manager.needSkipAd());
        manager.setSkipCsjAdNum(1);
        assertTrue(manager.needSkipAd());
        show(csj);
        assertNull(manager.selectAd(Collections.singletonList(csj)));
        show(gdt);
        assertSame(csj, manager.selectAd(Collections.singletonList(csj)));
    }
}
