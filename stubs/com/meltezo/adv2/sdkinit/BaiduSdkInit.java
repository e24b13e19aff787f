// Stand-in for the baidu ad SDK's init, which can't be had here: it records the init.
package com.meltezo.adv2.sdkinit;

import android.app.Application;

public class BaiduSdkInit {
    public static void initBaidu(Application application, String appId) {
        VendorSdk.init("baidu", appId);
    }
}
