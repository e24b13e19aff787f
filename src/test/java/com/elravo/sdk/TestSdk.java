package com.elravo.sdk;

import android.os.Looper;

import com.elravo.api.GlobalConfig;
import com.elravo.api.IAdCommonParamProvider;
import com.elravo.api.IAppStateHelper;
import com.elravo.api.IAppStateListener;
import com.elravo.api.SdkConfig;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.service.AdContextHolder;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK as a host would, and runs the SDK's threads on Robolectric's clock.
 */
public final class TestSdk {

    /** The host's app state; the engine is one per process, so every test hands in this one. */
    public static final AppState APP_STATE = new AppState();

    /**
     * Every init passes the same APP_STATE, so repeated calls across tests hand in one helper.
     */
    public static AdEngine init() {
        return AdEngine.init(RuntimeEnvironment.getApplication(), new SdkConfig(), new GlobalConfig().setAppStateHelper(APP_STATE),
                new IAdCommonParamProvider() {
                    @Override
                    public Map<String, String> getCommonParams() {
                        return Collections.emptyMap();
                    }

                    @Override
                    public Object getAppCommonParam(String method) {
                        return null;
                    }
                });
    }

    public static void config(String slotKey, String json) throws JSONException {
        AdContextHolder.getAdContext().getServerConfig().update(slotKey, new JSONObject(json));
    }

    /** Advances the clock and runs what is due on the main looper and the SDK's background threads. */
    public static void advance(long ms) {
        // The main looper runs delayed posts in due order up to the new time. Background loopers
        // are then idled once, so work they post back to the main thread waits for the next
        // advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }

    public static final class AppState implements IAppStateHelper {
        public IAppStateListener listener;

        @Override
        public boolean isAppSateBg() {
            // The app always reports itself in the foreground.
            return false;
        }

        @Override
        public void registerAppStateListener(IAppStateListener listener) {
            // Keeps only the last listener registered.
            this.listener = listener;
        }
    }
}
