/*
 * Extends the reward video settings so that the reward component is chosen from the configured
 * render styles and reward elements, and the reward text comes from a JSON reward-info list. The
 * constructor runs the base constructor, which parses the switches, then stores the ad's incentive
 * template id and parses the reward infos. When the base class builds its components, the
 * overridden hook walks the render styles in order. For each style it checks the elements with
 * that style whose incentives list contains the ad's incentive id. The first element that passes
 * the checks for its type sets renderStyle, replaces configSwitches with its actions and stops the
 * search. The base default components then read those replaced switches, and the
 * download-component check becomes renderStyle == 15.
 */
package com.elravo.adn.huichuan.view.rewardvideo.bean;

import android.text.TextUtils;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.sdk.util.NetworkUtil;
import com.elravo.adn.huichuan.utils.HCAdUtils;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.baseutil.CollectionUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.download.DownloadHelper;

import java.util.Collections;
import java.util.List;

public class RewardVideoBeanV5 extends RewardVideoBean {

    private List<String> renderStyles;
    /**
     * Parsed once in the constructor. It stays null when the JSON is empty or fails to parse, and
     * the reward-count getters then fall back to the base null.
     */
    private List<HCRewardInfo> rewardInfos;
    /**
     * Set while components are built; a null parse result is replaced by an empty list.
     */
    private List<HCRewardElement> rewardElements;

    public RewardVideoBeanV5(HCRequestParams hcAdSlot, RewardVideoAd hcAd) {
        super(hcAdSlot, hcAd);
        // Runs after the base constructor has parsed the switches. The reward-count getters match
        // this id against the reward infos.
        incentiveTemplateId = HCAdUtils.getIncentiveTemplateId(ad);
        loadRewardInfos();
    }

    private void loadRewardInfos() {
        try {
            // An empty JSON string leaves rewardInfos null.
            if (TextUtils.isEmpty(adSlot.getRewardInfoJson())) {
                return;
            }

            rewardInfos = JSON.parseObject(adSlot.getRewardInfoJson(), new TypeReference<List<HCRewardInfo>>() {});
            RunLog.i("Noah-HC", "【激励视频】配置 noah_abvreward_info = " + rewardInfos);
        } catch (Exception e) {
            e.printStackTrace();
            RunLog.e("HCRewardVideoBeanV5", "initRewardInfo error = " + e.getMessage());
        }
    }

    @Override
    protected void addRenderStyleComponents() {
        try {
            renderStyles = CollectionUtils.parseList(adSlot.getRenderStyleList());
            // Without a render-style list no component is added, renderStyle stays 0 and the
            // slot's own switches stay in place.
            if (renderStyles == null) {
                return;
            }
            rewardElements = JSON.parseObject(adSlot.getRewardElementJson(), new TypeReference<List<HCRewardElement>>() {});
            if (rewardElements == null) {
                // An empty list makes the inner loop do nothing, so no style can match.
                rewardElements = Collections.emptyList();
            }
            RunLog.i("Noah-HC", "【激励视频】配置 noah_hc_rewardrenderstyle = " + renderStyles + " noah_hc_rewardelement = " + rewardElements);
            // Ad and download state is read once before the loops, so every candidate sees the
            // same values; the type 17 branch also checks the download action and an already
            // downloaded APK directly.
            boolean isPackageStatusValid = HCAdUtils.isPackageStatusValid(ad);
            boolean isDownLoadDialogContentIllegal = HCAdUtils.isDownloadDialogContentIllegal(ad);
            boolean isApkInstalled = HCAdUtils.isApkInstalled(ad);

            boolean isDownloadButton = ad.isDownloadAction();
            boolean hasDownloadTask = DownloadHelper.hasDownloadTask(HCAdUtils.getDownloadUrl(ad));
            // The order of the list sets priority: the first style, and within it the first
            // matching element, that passes its checks wins, because every success returns at
            // once.
            for (int i = 0; i < renderStyles.size(); i++) {
                String component = renderStyles.get(i);
                RunLog.i("HCRewardVideoBeanV5", "component = " + component);
                if (component != null) {
                    for (int j = 0; j < rewardElements.size(); j++) {
                        HCRewardElement rewardElement = rewardElements.get(j);
                        RunLog.i("HCRewardVideoBeanV5", "element = " + rewardElement);
                        if (rewardElement != null) {
                            // Elements configured for a different style are skipped.
                            if (!component.equals(rewardElement.mRenderStyle)) {
                                RunLog.i("Noah-HC", "【激励视频】汇川样式 component = " + component + " 不匹配配置的样式:" + rewardElement.mRenderStyle);
                                continue;
                            }
                            // Computed by the same call that set incentiveTemplateId in the
                            // constructor.
                            String incentivesTemplateId = HCAdUtils.getIncentiveTemplateId(ad);
                            RunLog.i("HCRewardVideoBeanV5", "incentivesTemplateId = " + incentivesTemplateId);
                            if (rewardElement.incentives != null && rewardElement.incentives.contains(incentivesTemplateId)) {
                                // A style that is not a number falls back to 2, so "abc" gives 2
                                // while "18" gives 18. A type other than 2, 15, 16, 17 or 18
                                // matches no branch, and the search moves on.
                                int type = parseRenderStyle(component);
                                // Template 6 forces type 2 whatever the style, so only the plain
                                // branch can match.
                                if (getTemplateId() == 6) {
                                    type = 2;
                                    RunLog.i("Noah-HC", "【激励视频】汇川样式：未满足条件：type == HCRewardConstant.REWARD_VIEW_TYPE_6");
                                }

                                // Type 18 needs a reward count, a valid package status, a download
                                // action, legal dialog content, no existing download task and no
                                // installed APK. The first failed check is logged and the search
                                // goes on with the next element or style.
                                if (type == 18) {
                                    if (TextUtils.isEmpty(adSlot.getRewardCount())) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：18，未满足条件：rewardCount is empty, 开始降级");
                                    } else if (!isPackageStatusValid) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：18，未满足条件： no package_name, 开始降级");
                                    } else if (!isDownloadButton) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：18，未满足条件： action != download, 开始降级");
                                    } else if (isDownLoadDialogContentIllegal) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：18，未满足条件：isDownLoadDialogContentIllegal, 开始降级");
                                    } else if (hasDownloadTask) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：18，未满足条件： has DownloadTask");
                                    } else if (isApkInstalled) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：18，未满足条件： isApkInstalled, 开始降级");
                                    } else {
                                        // On success the APK component is added, and this
                                        // element's actions become the switch list that the
                                        // default components read.
                                        rewardComponents.add(new RewardVideoApkBean(adSlot, ad));

                                        renderStyle = type;
                                        configSwitches = rewardElement.actions;
                                        RunLog.d("Noah-HC",
                                                "[激励视频] incentives：" + rewardElement.incentives + " " +
                                                        "匹配汇川样式:" + renderStyle + " " +
                                                        "使用插件：" + configSwitches);
                                        return;
                                    }
                                } else if (type == 17) {
                                    if (!ad.isDownloadAction()) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：17，未满足条件：ad_action " +
                                                "is false, " +
                                                "检查 ad_action, 开始降级");
                                    } else if (!isPackageStatusValid) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：17，未满足条件：no package_name, 开始降级");
                                    } else if (HCAdUtils.isSchemeMarketUrl(ad)) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：17，未满足条件：" + "isSchemeMarketUrl");
                                    } else if (HCAdUtils.isDownloadOnlyWifi(adSlot) && !NetworkUtil.isWifi()) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：17，未满足条件： OnlyWifi false");
                                    } else if (isDownLoadDialogContentIllegal) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：17，未满足条件：" + "isDownLoadDialogContentIllegal");
                                    } else if (DownloadHelper.isApkDownloaded(AdEngine.getApplicationContext(), HCAdUtils.getDownloadUrl(ad))) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：17，未满足条件：isApkDownload");
                                    } else if (hasDownloadTask) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：17，未满足条件： has DownloadTask");
                                    } else if (isApkInstalled) {
                                        RunLog.i("Noah-HC", "【激励视频】汇川样式：17，未满足条件：" + "isApkInstalled");
                                    } else {
                                        rewardComponents.add(new RewardDownloadBean(adSlot, ad));
                                        renderStyle = type;
                                        configSwitches = rewardElement.actions;

                                        RunLog.d("Noah-HC",
                                                "[激励视频] incentives：" + rewardElement.incentives + " " +
                                                        "匹配汇川样式:" + renderStyle + " " +
                                                        "使用插件：" + configSwitches);
                                        return;
                                    }
                                } else if (type == 15) {
                                    // Type 15 has no extra checks. Setting renderStyle to 15 is
                                    // what makes canShowDownloadComponent return true.
                                    rewardComponents.add(new ClickTipsBean(adSlot, ad));

                                    renderStyle = type;
                                    configSwitches = rewardElement.actions;

                                    RunLog.d("Noah-HC",
                                            "[激励视频] incentives：" + rewardElement.incentives + " " +
                                                    "匹配汇川样式:" + renderStyle + " " +
                                                    "使用插件：" + configSwitches);
                                    return;
                                } else if (type == 16) {
                                    // Types 16 and 2 add no component; they only set the style and
                                    // the switches.
                                    renderStyle = type;
                                    configSwitches = rewardElement.actions;
                                    RunLog.d("Noah-HC",
                                            "[激励视频] incentives：" + rewardElement.incentives + " " +
                                                    "匹配汇川样式:" + renderStyle + " " +
                                                    "使用插件：" + configSwitches);
                                    return;
                                } else if (type == 2) {
                                    renderStyle = type;
                                    configSwitches = rewardElement.actions;

                                    RunLog.d("Noah-HC",
                                            "[激励视频] incentives：" + rewardElement.incentives + " " +
                                                    "匹配汇川样式:" + renderStyle + " " +
                                                    "使用插件：" + configSwitches);
                                    return;
                                }
                            } else {
                                RunLog.i("Noah-HC", "【激励视频】汇川样式 component = " + component + " 不匹配配置的incentives:" + incentivesTemplateId);
                            }
                        }
                    }
                }
            }


        } catch (Throwable e) {
            // Any error ends the search, and the error is logged; the summary log below still
            // runs.
            e.printStackTrace();
            RunLog.e("Noah-HC", "[激励视频] 匹配汇川样式异常:" + e.getMessage());
        }
        // Reached only when no candidate matched or an error occurred, because every success and
        // the missing-list case return earlier.
        RunLog.d("Noah-HC", "[激励视频] 匹配汇川样式:" + renderStyle + " " + "使用插件：" + configSwitches);
    }

    public int parseRenderStyle(String component) {
        try {
            return Integer.parseInt(component);
        } catch (NumberFormatException e) {
            RunLog.e("Noah-HC", "[激励视频] 匹配汇川样式异常:" + e.getMessage());
        }
        // 2 is the fallback type for a style that cannot be parsed.
        return 2;
    }

    /**
     * 通过 noah_abvreward_info 获得
     */
    @Override
    public String getRewardCount2() {
        // Returns the second count joined with its content text for the first info whose incentive
        // equals this ad's incentive id. With no infos or no match, the base null is returned.
        if (rewardInfos != null) {
            for (HCRewardInfo rewardInfo : rewardInfos) {
                if (rewardInfo != null && TextUtils.equals(incentiveTemplateId, rewardInfo.incentive)) {
                    return rewardInfo.reward_count_2 + rewardInfo.reward_content_2;
                }
            }
        }
        return super.getRewardCount2();
    }

    /**
     * 通过 noah_abvreward_info 获得
     */
    @Override
    public String getRewardCount1() {
        // Same lookup as getRewardCount2, but it uses the first count and content.
        if (rewardInfos != null) {
            for (HCRewardInfo rewardInfo : rewardInfos) {
                if (rewardInfo != null && TextUtils.equals(incentiveTemplateId, rewardInfo.incentive)) {
                    return rewardInfo.reward_count_1 + rewardInfo.reward_content_1;
                }
            }
        }
        return super.getRewardCount1();
    }


    @Override
    public boolean canShowDownloadComponent() {
        // True only after component building has chosen style 15. Before initRewardComponents,
        // renderStyle is 0 and this returns false, and switch "15" no longer plays a part.
        return renderStyle == 15;
    }


    @Override
    public String toString() {
        // Adds the chosen style and the render-style list to the fields the base class prints.
        return "HCRewardVideoBean{" +
                "mCurrentRenderStyle=" + renderStyle +
                ", mRenderStyleList=" + renderStyles +
                ", mConfigSwitchList=" + configSwitches +
                ", mHCAd=" + ad +
                ", mHCAdSlot=" + adSlot +
                '}';
    }

}
