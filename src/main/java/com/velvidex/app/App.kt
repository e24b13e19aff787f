package com.velvidex.app

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import com.meltezo.adv2.AdSdkV2
import com.meltezo.adv2.config.AdConfigData
import com.velvidex.base.business.base.BaseApp
import com.velvidex.base.library.tool.MStore

class App : BaseApp() {
    private val adInfo = AdInfoImpl()
    private var startedActivities = 0
    private var backgroundAt = 0L

    override fun onCreate() {
        super.onCreate()
        instance = this
        appInfo = AppInfoImpl()
        // A read then a write, counting each process start. Two processes doing this at once can
        // lose a count.
        MStore.putInt("key_open_app_times", MStore.getInt("key_open_app_times") + 1)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The first activity to start after all were stopped marks a return from
                // background. backgroundAt > 0 skips the cold start. The argument is milliseconds
                // spent in the background.
                if (startedActivities++ == 0 && backgroundAt > 0) {
                    adInfo.showSplashHotActivityAd(SystemClock.elapsedRealtime() - backgroundAt)
                }
            }

            override fun onActivityResumed(activity: Activity) = setTopActivity(activity)

            override fun onActivityStopped(activity: Activity) {
                // Starts and stops pair up, so zero means no activity is visible.
                if (--startedActivities == 0) {
                    backgroundAt = SystemClock.elapsedRealtime()
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // Pref reads the application set here, so init must come before the config is loaded.
        AdSdkV2.instance().init(this)
        AdConfigData.getInstance().initConfig(false)
    }
}
