package com.elravo.sdk.service;

import android.content.Context;

import com.elravo.api.ISdkViewTouchService;
import com.elravo.sdk.business.cache.SlideConfig;

/**
 * The SDK's built-in services.
 */
public interface DefaultService {

    /**
     * Builds the slide touch service; the implementation decides which arguments it uses.
     */
    ISdkViewTouchService createViewTouchService(Context context, int slideScroll, boolean vibrate, int range, int lr, SlideConfig config, int scrollStyle, int scrollUiSwitch);
}
