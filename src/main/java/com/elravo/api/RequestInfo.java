package com.elravo.api;

import java.util.Map;

/**
 * The host's options for one ad request.
 */
public class RequestInfo {
    public Map<String, String> appParams;
    public boolean requireMobileNetworkDownloadConfirm;
    public boolean enableJumpOutBySensor;
    public boolean forbidSplashRotationStyle;
    public boolean forbidSplashShakeStyle;
    public boolean huiChuanNeedSaveResponseData;
    public boolean huiChuanNeedReadResponseDataFromLocal;
    public boolean enableHcLongClick;
    public double verticalTypeDisplayRate;
    public boolean isDrawNativeAd;
    public boolean requireNeverAutoPlay;
    public int autoPlayType;
    public int lastGiftCount;
    public boolean enableIFlowGiftBox;
    public boolean appEnableSlidClick;
    public boolean enableIflowSlitherControl;
    public boolean enableBindViewPost;
    public boolean enableAsyncQueryReward;
    public boolean enableRewardCombine;
    /**
     * One ad per request by default; every other field defaults to false, zero or null.
     */
    public int requestCount = 1;

    public int getRequestCount() {
        return requestCount;
    }
}
