// Stand-in for the ali ad SDK's init, which can't be had here: it records the init.
package com.meltezo.adv2.sdkinit;

import android.app.Application;

public class AliSdkInit {
    public static void initAliSdk(Application application, String appKey) {
        VendorSdk.init("ali", appKey);
    }
}
