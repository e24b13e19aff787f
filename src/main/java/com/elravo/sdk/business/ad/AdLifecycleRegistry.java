package com.elravo.sdk.business.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elravo.sdk.business.engine.AdEngine;

import java.lang.ref.WeakReference;

/**
 * Hands the app's activity events to the registered ads, and knows the activity in front.
 */
public class AdLifecycleRegistry {

    /**
     * Weak, so the registry never keeps a finished activity alive. getTopActivity returns null
     * before start or once the activity is collected.
     */
    private WeakReference<Activity> mTopActivity = new WeakReference<>(null);

    private static final class SingletonHolder {
        private static final AdLifecycleRegistry INSTANCE = new AdLifecycleRegistry();
    }

    public static AdLifecycleRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Starts following the app's activities, to know the one in front.
     */
    public void start(Application application) {
        // Each call registers a new callback on the given application, so calling start twice
        // hears every event twice.
        application.registerActivityLifecycleCallbacks(new ActivityCallback() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Created and resumed both set the top activity; paused, stopped and destroyed
                // never clear it.
                mTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Returning to an earlier activity makes it the top one again on resume.
                mTopActivity = new WeakReference<>(activity);
            }
        });
    }

    public Activity getTopActivity() {
        return mTopActivity.get();
    }

    /**
     * Goes through AdEngine's application, not the one passed to start.
     */
    public void register(ActivityCallback callback) {
        AdEngine.getApplication().registerActivityLifecycleCallbacks(callback);
    }

    public void unregister(ActivityCallback callback) {
        AdEngine.getApplication().unregisterActivityLifecycleCallbacks(callback);
    }

    /**
     * Empty defaults, so a subclass overrides only the events it needs.
     */
    public static class ActivityCallback implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
