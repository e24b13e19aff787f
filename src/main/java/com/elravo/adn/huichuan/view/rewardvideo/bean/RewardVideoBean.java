/*
 * Holds the per-ad settings for a reward video: it reads the slot's switch list and its per-slot
 * server config values, and from them decides which reward components to show and which timing
 * values the player uses. The constructor stores the slot and the ad, computes the template id and
 * parses the switch list. initRewardComponents must be called afterwards to build the component
 * list. It builds the list once, first through the addRenderStyleComponents hook that subclasses
 * override, then through the default components. The numeric getters read a value from the slot
 * config under the slot key and fall back to a default when the slot has no config, and values
 * given in seconds are multiplied by 1000. buildBean copies several of these values into a new
 * landing-page bean.
 */
package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.utils.HCAdUtils;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.baseutil.CollectionUtils;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.service.AdContextHolder;
import com.elravo.sdk.stats.wa.WaStats;

import java.util.ArrayList;
import java.util.List;

public class RewardVideoBean {

    /**
     * Computed once in the constructor from the slot and the ad; the component checks compare it
     * against 3 and 6.
     */
    private final int templateId;
    /**
     * Parsed switch codes such as "10" or "13"; when null or empty, every switch check returns
     * false. A subclass may replace the whole list while it builds components.
     */
    protected List<String> configSwitches;
    public final RewardVideoAd ad;
    public HCRequestParams adSlot;

    /**
     * Stays null until initRewardComponents runs, so getRewardComponents returns null before that
     * call.
     */
    protected List<RewardComponentBean> rewardComponents;
    /**
     * Stays 0 in this class; only subclasses assign it.
     */
    protected int renderStyle;
    protected String incentiveTemplateId;

    public RewardVideoBean(HCRequestParams hcAdSlot, RewardVideoAd hcAd) {
        this.adSlot = hcAdSlot;
        this.ad = hcAd;
        this.templateId = HCAdUtils.getTemplateId(hcAdSlot, hcAd);
        // Must run after adSlot is assigned, because it reads the switch list from the slot.
        loadConfigSwitches();
    }

    public void loadConfigSwitches() {
        configSwitches = CollectionUtils.parseList(adSlot.getConfigSwitchList());
        RunLog.i("HCRewardVideoBean", "mConfigSwitchList = " + configSwitches);

    }

    public boolean hasSwitch12() {
        return !CollectionUtils.isEmpty(configSwitches) && configSwitches.contains("12");
    }

    public List<RewardComponentBean> getRewardComponents() {
        return rewardComponents;
    }

    public void initRewardComponents() {
        // The null check makes the build happen once; later calls keep the existing list even if
        // the switches or config have changed since.
        if (rewardComponents == null) {
            rewardComponents = new ArrayList<>();
            // Render-style components are added first, so they come before the default ones in the
            // list. An override of this hook may also replace configSwitches, and the default
            // checks then read the replaced list.
            addRenderStyleComponents();
            addDefaultComponents();
        }
    }

    private void addDefaultComponents() {
        //判断是否展示落地页
        if (canShowLandingComponent()) {
            // The quiz component needs the slot and ad landing flags as well as switch "10".
            if (hasSwitch10()) {
                rewardComponents.add(new RewardVideoQuizBean(adSlot, ad));
            }
        }


        //落地页浏览Bean
        if (canShowBrowserComponent()) {
            rewardComponents.add(new RewardVideoBrowserBean(adSlot, ad));
        }
    }

    protected void addRenderStyleComponents() {
        //下载激励
        if (canShowDownloadComponent()) {
            rewardComponents.add(new ClickTipsBean(adSlot, ad));
        }
        //唤端激励
        if (canShowSchemeComponent()) {
            rewardComponents.add(new RewardDownloadBean(adSlot, ad));
        }

    }

    public int getRenderStyle() {
        return renderStyle;
    }

    private boolean canShowLandingComponent() {
        return adSlot.isLandingPageEnabled() && ad.isLandingRewardEnabled();
    }

    /**
     * Falls back to PRIMARY_VALUE when the slot has no config; canShowBrowserComponent compares
     * the result against the default constants.
     */
    public int getClickAdType() {
        return adSlot.getConfig() == null ? ServerConfig.Defaults.PRIMARY_VALUE :
                adSlot.getConfig().getInt(adSlot.getSlotKey(), "noah_hc_clickadtype",
                        ServerConfig.Defaults.PRIMARY_VALUE);
    }

    public boolean hasSwitch11() {
        return !CollectionUtils.isEmpty(configSwitches) && configSwitches.contains("11");
    }

    public long getRewardLeadTime() {
        return adSlot.getConfig() == null ? 5000L : adSlot.getConfig().getLong(adSlot.getSlotKey(), "noah_hc_rewardleadtime", 5000L);
    }

    public long getRewardLeadDuration() {
        return adSlot.getConfig() == null ? 10000L : adSlot.getConfig().getLong(adSlot.getSlotKey(), "noah_hc_rewardleadduration", 10000L);
    }

    public int getRewardCplHeight() {
        // The configured height is capped at 90, so 120 gives 90 and 40 stays 40; smaller values
        // are not raised.
        return adSlot.getConfig() == null ? 40 : Math.min(adSlot.getConfig().getInt(adSlot.getSlotKey(), "noah_hc_rewardcplhight", 40), 90);
    }

    public String getRewardJsCode() {
        // Returns a javascript: URL. The default script empties the element with id app and puts
        // back only the element marked as the form component.
        return adSlot.getConfig() == null ? "javascript:(function() { const appDom = document.getElementById('app');\n" +
                "const formDom = document.querySelector('[data-comp-name=\"表单\"]');\n" +
                "while (appDom.firstChild) {\n" +
                "  appDom.removeChild(appDom.firstChild);\n" +
                "}\n" +
                "appDom.appendChild(formDom); })()" : adSlot.getConfig().getString(adSlot.getSlotKey(), "noah_hc_rewardjfjs", "javascript:(function() { const appDom = document.getElementById('app');\n" +
                "const formDom = document.querySelector('[data-comp-name=\"表单\"]');\n" +
                "while (appDom.firstChild) {\n" +
                "  appDom.removeChild(appDom.firstChild);\n" +
                "}\n" +
                "appDom.appendChild(formDom); })()");
    }

    public long getEffectStartMillis() {
        // The config holds seconds, so the default 5 becomes 5000 ms.
        return getIntConfig("noah_hc_reward_effectstart", 5) * 1000L;
    }

    public long getEffectTimeMillis() {
        return getIntConfig("noah_hc_reward_effecttime", 15) * 1000L;
    }

    public long getEffectPopupMillis() {
        return getIntConfig("noah_hc_reward_effectpopup", 15) * 1000L;
    }

    public boolean isResumePlayWhenTip() {
        // Only the value 1 turns this on; 0 or any other value gives false.
        return getIntConfig("noah_hc_reward_resume_play_when_tip", 0) == 1;
    }

    public long getRewardTimeMillis() {
        return getIntConfig("noah_hc_rewardtime", 45) * 1000L;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getRewardCount2() {
        // Returns null here; RewardVideoBeanV5 overrides both reward-count getters with values
        // from its reward-info list.
        return null;
    }

    public String getRewardCount1() {
        return null;
    }

    public float getFloatConfig(String key, int defaultValue) {
        return adSlot.getConfig() == null ? defaultValue : adSlot.getConfig().getFloat(adSlot.getSlotKey(), key, defaultValue);
    }

    public int getUpBannerEffect() {
        return getIntConfig("noah_hc_upbannereff", ServerConfig.Defaults.PRIMARY_VALUE);
    }

    public long getUpBannerEffectTimeMillis() {
        return getIntConfig("noah_hc_upbannerefftime", ServerConfig.Defaults.SECONDARY_VALUE) * 1000L;
    }

    public boolean isUpBannerClickArea() {
        // True when the configured value equals PRIMARY_VALUE, which is also the default, so a
        // missing key gives true.
        return getIntConfig("noah_hc_upbannerclickarea", ServerConfig.Defaults.PRIMARY_VALUE) == ServerConfig.Defaults.PRIMARY_VALUE;
    }

    public boolean isDownBannerClickArea() {
        return getIntConfig("noah_hc_downbannerclickarea", ServerConfig.Defaults.PRIMARY_VALUE) == ServerConfig.Defaults.PRIMARY_VALUE;
    }

    public float getDownBannerClickAreaHeight() {
        // 点击热区高度比例为 1 - 配置值/100，默认值 25 时为 0.75，不小于 0
        float v = 1 - ((getFloatConfig("noah_hc_downbannerclickareahight", 25)) / 100f);
        return (v > 0) ? v : 0;
    }

    public int getDownBannerEffect() {
        return getIntConfig("noah_hc_downbannereff", ServerConfig.Defaults.SECONDARY_VALUE);
    }

    public long getDownBannerEffectTimeMillis() {
        return getIntConfig("noah_hc_downbannerefftime", ServerConfig.Defaults.SECONDARY_VALUE) * 1000L;
    }


    /* ======== Reward component 方法,主要激励判断类 ========*/

    public boolean hasSwitch10() {
        return configSwitches != null && configSwitches.contains("10");
    }

    /**
     * 是否要显示落地页浏览激励
     * 1. 开关必须要有
     * 2. 必须是BrowserAd
     * 3. 点击广告类型需与模板匹配
     */
    public boolean canShowBrowserComponent() {
        boolean ret = false;
        // Without switch "13", ret stays false, and the click-type stats event below is still
        // recorded.
        if (configSwitches != null && configSwitches.contains("13")) {
            if (ad.isBrowserAd()) {
                int clickAdType = getClickAdType();
                // Templates 3 and 6 accept the PRIMARY or SECONDARY click type; any other template
                // accepts PRIMARY or TERTIARY.
                if (3 == getTemplateId()) {
                    ret = clickAdType == ServerConfig.Defaults.PRIMARY_VALUE ||
                            clickAdType == ServerConfig.Defaults.SECONDARY_VALUE;

                } else if (6 == getTemplateId()) {
                    ret = (clickAdType == ServerConfig.Defaults.PRIMARY_VALUE ||
                            clickAdType == ServerConfig.Defaults.SECONDARY_VALUE);
                } else {
                    ret = (clickAdType == ServerConfig.Defaults.PRIMARY_VALUE ||
                            clickAdType == ServerConfig.Defaults.TERTIARY_VALUE);
                }
            } else {
                RunLog.d("HCRewardVideoBean", "handleRewardVideoComponents is not BrowserAd");

                WaStats.onEvent(AdContextHolder.getAdContext(), "c_r_s_f", "isBrowserAd", "");
                // Returns early, so for a non-browser ad the click-type event below is not
                // recorded as well.
                return false;
            }
        }
        // Every false result that reaches this line, including a missing switch, records one event
        // whose value is the text false.
        if (!ret) {

            WaStats.onEvent(AdContextHolder.getAdContext(), "c_r_s_f", "noah_hc_clickadtype", ret + "");
        }
        return ret;
    }

    /**
     * 是否要显示下载激励
     * 1. 开关必须要有
     * 2. 必须是ApkAd
     * 3. 模板不能是 3 或 6
     */
    public boolean canShowDownloadComponent() {
        // Needs switch "15", an APK ad, and a template other than 3 or 6; the V5 subclass replaces
        // this check with a render-style test.
        return configSwitches != null && configSwitches.contains("15")
                && HCAdUtils.isApkAd(ad) && 3 != getTemplateId() && 6 != getTemplateId();
    }

    /**
     * 是否要基于唤端状态
     */
    public boolean canShowSchemeComponent() {
        return configSwitches != null && configSwitches.contains("17")
                && HCAdUtils.isSchemeAd(adSlot, ad);
    }

    public boolean hasSwitch3() {
        // Switches 3 to 6 also need sensor jump-out to be enabled on the request, so a listed
        // switch alone is not enough.
        return configSwitches != null && configSwitches.contains("3")
                && isJumpOutBySensorEnabled();
    }

    public boolean hasSwitch4() {
        return configSwitches != null && configSwitches.contains("4")
                && isJumpOutBySensorEnabled();
    }

    public boolean hasSwitch5() {
        return configSwitches != null && configSwitches.contains("5")
                && isJumpOutBySensorEnabled();
    }

    public boolean hasSwitch6() {
        return configSwitches != null && configSwitches.contains("6")
                && isJumpOutBySensorEnabled();
    }

    public boolean isJumpOutBySensorEnabled() {
        // Reads the flag by reflection from the task's request info and casts the result to
        // boolean; without a task the result is false.
        return adSlot.getAdTask() != null && (boolean) ReflectCall.invoke(adSlot.getAdTask().getRequestInfo(), "com.elravo.api.RequestInfo", "enableJumpOutBySensor", "Z");
    }


    public boolean hasSwitch7() {
        return configSwitches != null && configSwitches.contains("7");
    }

    public boolean hasSwitch9() {
        return configSwitches != null && configSwitches.contains("9");
    }

    public boolean hasSwitch2() {
        return configSwitches != null && configSwitches.contains("2");
    }

    public long getRewardBrowseMillis() {
        // The default of 10 seconds gives 10000 ms.
        return getIntConfig("noah_hc_rewardbrowsetime", 10) * 1000L;
    }

    /**
     * These generic readers return the default when the slot has no config; otherwise they return
     * the config value stored under this slot's key.
     */
    public long getLongConfig(String key, long defaultValue) {
        return adSlot.getConfig() == null ? defaultValue : adSlot.getConfig().getLong(adSlot.getSlotKey(), key, defaultValue);
    }
    public int getIntConfig(String key, int defaultValue) {
        return adSlot.getConfig() == null ? defaultValue : adSlot.getConfig().getInt(adSlot.getSlotKey(), key, defaultValue);
    }
    /**
     * The defaults of 6, 5 and 30 seconds in these fast-mode getters become 6000, 5000 and 30000
     * ms.
     */
    public long getFastStartMillis() {
        return getIntConfig("noah_hc_faststarttime", 6) * 1000L;
    }

    public long getFastDurationMillis() {
        return getIntConfig("noah_hc_fastduration", 5) * 1000L;
    }

    public long getFastEngageMillis() {
        return getIntConfig("noah_hc_fastengagetime", 30) * 1000L;
    }

    public RewardVideoLandingBean buildBean(RewardVideoLandingBean.Listener listener) {
        // Each call creates a new landing bean and copies into it the current lead time, lead
        // duration, capped height and script.
        RewardVideoLandingBean landingPageBean = new RewardVideoLandingBean(adSlot, ad);

        landingPageBean.rewardLeadTime = getRewardLeadTime();
        landingPageBean.rewardLeadDuration = getRewardLeadDuration();
        landingPageBean.cplHeight = getRewardCplHeight();
        landingPageBean.jsCode = getRewardJsCode();
        landingPageBean.listener = listener;
        landingPageBean.landingUrl = ad.getLandingPageUrl();
        // Scheme and host are both derived from the landing URL stored on the line above.
        landingPageBean.landingUrlScheme = HCAdUtils.getLandingUrlScheme(landingPageBean.landingUrl);
        landingPageBean.landingUrlHost = HCAdUtils.getLandingUrlHost(landingPageBean.landingUrl);
        landingPageBean.enabled = true;
        // A null title becomes an empty string.
        landingPageBean.landingTitle = ad.getTitle() == null ? "" : ad.getTitle();

        return landingPageBean;
    }

    @Override
    public String toString() {
        // Prints the switches, the ad and the slot under the labels mConfigSwitchList, mHCAd and
        // mHCAdSlot.
        return "HCRewardVideoBean{" +
                "mConfigSwitchList=" + configSwitches +
                ", mHCAd=" + ad +
                ", mHCAdSlot=" + adSlot +
                '}';
    }
}
