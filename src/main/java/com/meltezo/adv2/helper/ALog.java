package com.meltezo.adv2.helper;

import android.util.Log;

public class ALog {
    /**
     * Every SDK log goes out at debug level under the tag adSdk.
     */
    public static void d(String msg) {
        Log.d("adSdk", msg);
    }
}
