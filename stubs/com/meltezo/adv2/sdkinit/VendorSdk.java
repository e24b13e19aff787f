// Stand-in for the vendor ad SDKs (oppo, vivo, taku, tanx, baidu, juliang, segmob, ali) that can't be had here:
// each init is logged and recorded.
package com.meltezo.adv2.sdkinit;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VendorSdk {
    public static final List<String> INITS = new CopyOnWriteArrayList<>();

    public static void init(String vendor, String... ids) {
        String init = vendor + ":" + String.join(",", ids);
        INITS.add(init);
        Log.d("VendorSdk", "init " + init);
    }
}
