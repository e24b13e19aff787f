package com.elravo.sdk.service;

import android.content.Context;

import com.elravo.api.ISdkViewTouchService;
import com.elravo.sdk.business.cache.SlideConfig;

public class DefaultServiceImpl implements DefaultService {

    @Override
    public ISdkViewTouchService createViewTouchService(Context context, int slideScroll, boolean vibrate, int range, int lr, SlideConfig config, int scrollStyle, int scrollUiSwitch) {
        // Only range, lr, config and the scroll UI switch reach the service; the other arguments
        // are ignored.
        return new SlideTouchService(range, lr, config, scrollUiSwitch);
    }
}
