package com.elravo.sdk.util;

import android.content.SharedPreferences;

import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sp.SharedPreferencesUtils;

/**
 * The SDK's persistent counters and the time of the last toast.
 */
public class SdkLocalStore {

    private static final String KEY_TOAST_TIME = "noah_sdk_toast_time";

    private static final class SingletonHolder {
        private static final SdkLocalStore INSTANCE = new SdkLocalStore();
    }

    public static SdkLocalStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * This is fetched on every call, but Android caches SharedPreferences per name, so the file is
     * not reloaded each time.
     */
    private SharedPreferences prefs() {
        return SharedPreferencesUtils.getSharedPreferences(AdEngine.getApplicationContext(), "noah_sdk_local_store");
    }

    /**
     * Synchronized so that two increments cannot both read the same old value. apply() persists
     * asynchronously.
     */
    public synchronized void increaseCount(String key) {
        prefs().edit().putLong(key, getCount(key) + 1).apply();
    }

    public long getCount(String key) {
        return prefs().getLong(key, 0);
    }

    /**
     * Removes the counters under prefix that are not today's.
     */
    public synchronized void clearExpiredCounts(String prefix, String todayKey) {
        // Keys end in a day part. With todayKey "d2", "cnt_d1" is removed and "cnt_d2" is kept.
        // Keys without the prefix, such as the toast time, are never touched.
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(prefix) && !key.endsWith(todayKey)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * This uses wall-clock time, so changing the device clock shifts how long ago the last toast
     * appears to be.
     */
    public void saveToastTime() {
        prefs().edit().putLong(KEY_TOAST_TIME, System.currentTimeMillis()).apply();
    }

    public long getLastToastTime() {
        return prefs().getLong(KEY_TOAST_TIME, 0);
    }
}
