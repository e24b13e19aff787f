package com.meltezo.adbase.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltezo.adv2.AdSdkV2;

/**
 * desription 广告 SDK 的持久化键值
 */
public class Pref {

    /**
     * AdSdkV2.init must run first; before that getApplication() is null and this throws
     * NullPointerException.
     */
    private static SharedPreferences prefs() {
        return AdSdkV2.instance().getApplication().getSharedPreferences("adv2", Context.MODE_PRIVATE);
    }

    /**
     * An absent key reads as the empty string, never null.
     */
    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    public static SharedPreferences.Editor edit() {
        return prefs().edit();
    }
}
