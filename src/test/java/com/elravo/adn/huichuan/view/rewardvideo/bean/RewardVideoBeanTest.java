package com.elravo.adn.huichuan.view.rewardvideo.bean;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.data.HCAd;
import com.elravo.adn.huichuan.utils.HCAdUtils;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.api.RequestInfo;
import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoBeanTest {

    /**
     * An apk download ad with style '24'. Tests replace '24' to get other styles.
     */
    private static final String APK_AD = "{style:'24',ad_action:'download',ad_content:{package_name:'com.game',"
            + "download_url:'https://cdn.test/game.apk',app_version:'1.0',developer:'Dev',privacy_url:'p',permission_url:'q'}}";
    /**
     * Render elements 18, 17 and 15 for incentive 24 with actions 2, 3 and 7. A 16 for incentive 6
     * with no actions, and a 16 for incentive 24 with action 7.
     */
    private static final String ELEMENTS = "[{render_style:'18',incentives:['24'],actions:['2']},"
            + "{render_style:'17',incentives:['24'],actions:['3']},{render_style:'15',incentives:['24'],actions:['7']},"
            + "{render_style:'16',incentives:['6']},{render_style:'16',incentives:['24'],actions:['7']}]";

    private AdEngine engine;

    @Before
    public void setUp() {
        engine = TestSdk.init();
    }

    /**
     * Each call overwrites the "reward" slot config, so ads must be built one after another.
     */
    private RewardVideoAd ad(String slotConfig, String adJson, AdTask task) throws Exception {
        TestSdk.config("reward", slotConfig);
        HCRequestParams slot = new HCRequestParams.Builder().setSlotKey("reward").setConfig(engine.getServerConfig()).setAdTask(task).build();
        HCAd hcAd = JSON.parseObject(adJson, HCAd.class);
        // Slot config is applied to the ad before the RewardVideoAd is made from it.
        HCAdUtils.applySlotConfig(slot, hcAd);
        return new RewardVideoAd(slot, hcAd);
    }

    private static List<Class<?>> types(RewardVideoBean bean) {
        bean.initRewardComponents();
        List<Class<?>> types = new ArrayList<>();
        for (RewardComponentBean component : bean.getRewardComponents()) {
            types.add(component.getClass());
        }
        return types;
    }

    @Test
    public void beanChoosesComponentsAndServesConfig() throws Exception {
        RewardVideoAd ad = ad("{noah_hc_rewardswitch:'10,13',noah_hc_rewardlanding:1,noah_hc_rewardcplhight:120,noah_hc_rewardleadtime:3000}",
                "{style:'24',ad_action:'browser',ad_content:{url:'https://landing.test/page'}}", null);
        RewardVideoBean bean = new RewardVideoBean(ad.adSlot, ad);
        assertEquals("[class " + RewardVideoQuizBean.class.getName() + ", class " + RewardVideoBrowserBean.class.getName() + "]",
                types(bean).toString());
        // The configured height of 120 comes back as 90.
        assertEquals(90, bean.getRewardCplHeight());
        assertEquals(45000L, bean.getRewardTimeMillis());
        RewardVideoLandingBean landing = bean.buildBean(null);
        assertEquals(3000L, landing.rewardLeadTime);
        assertEquals("https", landing.landingUrlScheme);
        assertEquals("landing.test", landing.landingUrlHost);
        // With no title the landing title is empty, not null.
        assertEquals("", landing.landingTitle);
    }

    @Test
    public void v5TakesTheFirstStyleThatPassesAndFallsBack() throws Exception {
        String config = "{noah_hc_rewardrenderstyle:'18,17,15',noah_hc_rewardelement:\"" + ELEMENTS + "\","
                + "noah_abvreward_info:\"[{incentive:'24',reward_count_1:100,reward_content_1:'coins'}]\"";
        RewardVideoAd ad = ad(config + "}", APK_AD, null);
        RewardVideoBeanV5 bean = new RewardVideoBeanV5(ad.adSlot, ad);
        // Style 18 does not pass here, so the next listed style, 17, is used. It yields the
        // download component.
        assertEquals("[class " + RewardDownloadBean.class.getName() + "]", types(bean).toString());
        assertEquals(17, bean.getRenderStyle());

        // Adding a reward count switches to the apk component. Count "100" plus content "coins"
        // gives "100coins".
        ad = ad(config + ",noah_hc_rewardcount:'100'}", APK_AD, null);
        bean = new RewardVideoBeanV5(ad.adSlot, ad);
        assertEquals("[class " + RewardVideoApkBean.class.getName() + "]", types(bean).toString());
        assertTrue(bean.hasSwitch2());
        assertEquals("100coins", bean.getRewardCount1());

        // A running download for the same URL switches the component to click tips.
        DownloadManager.Request download = new DownloadManager.Request(Uri.parse("https://cdn.test/game.apk"));
        shadowOf(download).setStatus(DownloadManager.STATUS_RUNNING);
        ((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(download);
        bean = new RewardVideoBeanV5(ad.adSlot, ad);
        assertEquals("[class " + ClickTipsBean.class.getName() + "]", types(bean).toString());
        assertTrue(bean.canShowDownloadComponent() && bean.hasSwitch7());

        // With style '6' no listed style passes: nothing is built and the render style is 0.
        RewardVideoAd template6 = ad(config + "}", APK_AD.replace("'24'", "'6'"), null);
        bean = new RewardVideoBeanV5(template6.adSlot, template6);
        assertTrue(types(bean).isEmpty());
        assertEquals(0, bean.getRenderStyle());
        // Forcing 16 for style '6' reports 2, while for style '24' it keeps 16.
        template6 = ad(config + ",noah_hc_rewardrenderstyle:'16'}", APK_AD.replace("'24'", "'6'"), null);
        bean = new RewardVideoBeanV5(template6.adSlot, template6);
        assertTrue(types(bean).isEmpty());
        assertEquals(2, bean.getRenderStyle());
        ad = ad(config + ",noah_hc_rewardrenderstyle:'16'}", APK_AD, null);
        bean = new RewardVideoBeanV5(ad.adSlot, ad);
        assertTrue(types(bean).isEmpty());
        assertEquals(16, bean.getRenderStyle());
        assertTrue(bean.hasSwitch7());
    }

    @Test
    public void switchChecks() throws Exception {
        RequestInfo info = new RequestInfo();
        info.enableJumpOutBySensor = true;
        // The switch list has 120 but not 12, so items are matched whole, not by substring.
        RewardVideoAd ad = ad("{noah_hc_rewardswitch:'120,13,15,17,3',noah_hc_clickadtype:2}",
                APK_AD.replace("'24'", "'3'").replace("download_url", "scheme:'app://open',download_url"), new AdTask(engine, "reward", info));
        RewardVideoBean bean = new RewardVideoBean(ad.adSlot, ad);
        assertFalse(bean.hasSwitch12());
        assertTrue(bean.hasSwitch3());
        assertFalse(bean.canShowBrowserComponent());
        assertFalse(bean.canShowDownloadComponent());
        assertEquals("[class " + RewardDownloadBean.class.getName() + "]", types(bean).toString());
        // The browser action turns the browser component on, and style 24 turns it off again.
        ad.ad.ad_action = "browser";
        assertTrue(bean.canShowBrowserComponent());
        ad.ad.style = "24";
        assertFalse(new RewardVideoBean(ad.adSlot, ad).canShowBrowserComponent());
        // An empty config leaves switch 3 off.
        ad = ad("{}", APK_AD, null);
        assertFalse(new RewardVideoBean(ad.adSlot, ad).hasSwitch3());
    }
}
