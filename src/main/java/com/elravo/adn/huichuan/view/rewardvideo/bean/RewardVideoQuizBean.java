package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.sdk.business.config.server.ServerConfig;

/**
 * The quiz card shown with switch 10 on a landing-page ad.
 */
public class RewardVideoQuizBean extends RewardComponentBean {

    public RewardVideoQuizBean(HCRequestParams request, RewardVideoAd ad) {
        super(request, ad);
    }

    @Override
    protected String getAdType() {
        return "10";
    }

    // Set in onBindAd, which runs in the super constructor: no initializers.
    public int tag;
    public long startTime;
    public long showDuration;
    public int tipsValue;
    public int pageStyle;
    public String title;
    public String wrongOption;

    @Override
    protected void onBindAd(HCRequestParams request, RewardVideoAd ad) {
        // Seconds in config become milliseconds: the default 5 gives 5000.
        startTime = getConfigInt("noah_hc_quizstarttime", 5) * 1000L;
        showDuration = getConfigInt("noah_hc_quizduration", 10) * 1000L;
        // Used as given, with no unit conversion.
        tipsValue = getConfigInt("noah_hc_quiztips", 10);
        pageStyle = getConfigInt("noah_hc_quizstyle", ServerConfig.QuizCardStyle.WITH_SKIP);
        // Null when the slot sets no title.
        title = getConfigString("noah_hc_quiztitle", null);
        // This default text is used when the slot sets no option or has no config.
        wrongOption = getConfigString("noah_hc_quizwrongoption", "None of these");
    }
}
