package com.meltezo.adv2;

import android.app.Application;

import com.meltezo.adv2.helper.ALog;
import com.meltezo.adv2.sdkinit.VendorSdk;

import java.util.List;

/**
 * desription 广告 SDK 入口
 */
public class AdSdkV2 {
    private Application application;
    /**
     * Volatile because exposure may be switched on one thread and read on another.
     */
    private volatile boolean canExposure;

    private static final class InstanceHolder {
        private static final AdSdkV2 instance = new AdSdkV2();
    }

    public static AdSdkV2 instance() {
        return InstanceHolder.instance;
    }

    /**
     * This must run before Pref or anything else reads the application. It only stores it and
     * logs; no vendor SDK starts here.
     */
    public void init(Application application) {
        this.application = application;
        ALog.d("adSdk **** AdSdkV2 init");
    }

    public Application getApplication() {
        return application;
    }

    public void setCanExposure(boolean canExposure) {
        this.canExposure = canExposure;
    }

    public boolean isCanExposure() {
        return canExposure;
    }

    public void initOppo(String appId) {
        VendorSdk.init("oppo", appId);
    }

    /**
     * The application argument is not used; only the media id is passed on.
     */
    public void initVivo(Application application, String mediaId) {
        VendorSdk.init("vivo", mediaId);
    }

    /**
     * The list is passed as its toString text, such as "[a, b]"; a null list becomes "null".
     */
    public void initTaku(String appId, String appKey, List<String> bidPos) {
        VendorSdk.init("taku", appId, appKey, String.valueOf(bidPos));
    }

    public void initTanx(String appId, String appKey) {
        VendorSdk.init("tanx", appId, appKey);
    }
}
