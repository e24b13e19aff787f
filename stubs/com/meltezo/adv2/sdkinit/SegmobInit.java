// Stand-in for the segmob ad SDK's init, which can't be had here: it records the init.
package com.meltezo.adv2.sdkinit;

import android.app.Application;

public class SegmobInit {
    public static void initSeg(Application application, String appId, String key) {
        VendorSdk.init("segmob", appId, key);
    }
}
