// Stand-in for the juliang ad SDK's init, which can't be had here: it records the init.
package com.meltezo.adv2.sdkinit;

import android.app.Application;

public class JuliangInit {
    public static void initJl(Application application, String appId) {
        VendorSdk.init("juliang", appId);
    }
}
