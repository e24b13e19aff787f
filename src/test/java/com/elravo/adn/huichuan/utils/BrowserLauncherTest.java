package com.elravo.adn.huichuan.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.data.HCAd;
import com.elravo.adn.huichuan.webview.BrowserActivity;
import com.elravo.sdk.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserLauncherTest {

    @Test
    public void landingPageOpensInBrowserActivity() {
        TestSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // fastjson's lenient parser accepts the unquoted keys and single quotes.
        HCAd ad = JSON.parseObject("{ad_id:'c1',style:'24',ad_source_type:2,ad_dsp_id:'dsp',"
                + "ad_content:{app_name:'',source:'Shop',package_name:'com.shop'}}", HCAd.class);
        FrameLayout feed = new FrameLayout(activity);
        ad.mVideoView = new View(activity);
        // The video starts in a feed container so the test can check where it ends up.
        feed.addView(ad.mVideoView);
        HCRequestParams slot = new HCRequestParams.Builder().setSlotId("pid").setSlotKey("slot").build();

        // With -1 a plain start is expected. A request code of 7 below goes through
        // startActivityForResult.
        BrowserLauncher.startBrowserActivity(activity, ad, slot, -1, "Shop", "https://landing.test/", "1",
                Collections.singletonMap("cid", "caller"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Shop", intent.getStringExtra("ad_app_name"));
        assertEquals("pid", intent.getStringExtra("ad_pid"));
        assertEquals(1, intent.getIntExtra("adn_id", 0));
        assertEquals("2", intent.getStringExtra("ad_source_type"));
        assertEquals("caller", intent.getStringExtra("cid"));
        assertTrue(intent.getBooleanExtra("forbid_page_dl", false));

        ActivityController<BrowserActivity> page = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        // The page moves the ad's video above its WebView. Destroying the page must put the video
        // back in the feed.
        assertSame(ad.mVideoView, root.getChildAt(0));
        assertEquals("https://landing.test/", shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
        page.destroy();
        assertSame(feed, ad.mVideoView.getParent());

        BrowserLauncher.openInBrowser(activity, "Privacy", "https://privacy.test/");
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://privacy.test/", privacy.getStringExtra("url"));
        // a page without a video leaves the ad's video in its feed
        page = Robolectric.buildActivity(BrowserActivity.class, privacy).setup();
        assertTrue(((ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0) instanceof WebView);
        assertSame(feed, ad.mVideoView.getParent());
        // Launched from an application context, nothing is started.
        BrowserLauncher.startBrowserActivity(RuntimeEnvironment.getApplication(), ad, slot, 7, "t", "u", null, Collections.<String, String>emptyMap());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A null ad and slot still open the page, using request code 7.
        BrowserLauncher.startBrowserActivity(activity, null, null, 7, "t", "u", null, Collections.<String, String>emptyMap());
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
