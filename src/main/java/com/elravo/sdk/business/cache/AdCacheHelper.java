package com.elravo.sdk.business.cache;

import com.elravo.sdk.service.AdContextHolder;
import com.elravo.sdk.service.TouchParams;
import com.elravo.sdk.util.ResourceUtil;

import java.util.Map;

/**
 * Config the ad styles of a slot share.
 */
public class AdCacheHelper {

    private static final class SingletonHolder {
        private static final AdCacheHelper INSTANCE = new AdCacheHelper();
    }

    public static AdCacheHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The slide view's hint: the slot's sdk_slide_title, else the SDK's own text.
     */
    public SlideConfig getSlideConfig(String slotKey, Map<String, String> params, TouchParams touchParams) {
        // The default text is looked up on every call, even when the slot configures its own
        // title. The ad context must already be held.
        return new SlideConfig(AdContextHolder.getAdContext().getServerConfig().getString(slotKey, "sdk_slide_title", ResourceUtil.getString("noah_sdk_slide_tip")));
    }
}
