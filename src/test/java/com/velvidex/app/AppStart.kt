package com.velvidex.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import com.meltezo.adv2.config.AdConfigData
import com.meltezo.adv2.glob.PickAdManager
import com.meltezo.adv2.sdkinit.VendorSdk
import com.meltezo.adv2.server.ConfigServer
import com.meltezo.base.sdk.ad.model.ApkEntity
import com.meltezo.base.sdk.ad.stub.AdInstaller
import com.velvidex.b.base.tool.Base64Utils
import com.velvidex.b.base.tool.JsApkUtils
import com.velvidex.base.business.base.BaseApp
import com.velvidex.base.business.info.IAppInfo
import com.velvidex.base.library.tool.MStore
import com.velvidex.stub.JsRuntime
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app under Robolectric with the stand-in config server and prints what it did (see README, Start). */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * Prints and clears the messages sent to JS since the last call.
     */
    private fun jsSaid() = JsRuntime.received.onEach { println("  JS received: $it") }.clear()

    /**
     * Built once on first use, so both hot starts act on the same activity.
     */
    private val game by lazy { Robolectric.buildActivity(GameActivity::class.java).setup() }

    private fun hotStart() {
        game.pause().stop()
        // Keeps the app in the background for 31 s of main-looper time before it returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        game.restart().resume()
        println("  back after 31 s with ${MStore.getInt("key_open_app_times")} opens: opened ${shadowOf(game.get()).nextStartedActivity?.component?.className}")
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("started ${app.javaClass.name}, the launcher's Application; opens counted: ${MStore.getInt("key_open_app_times")}")
        // Waits up to 10 s, 100 ms at a time, for the fetched config to turn skip rules on.
        for (i in 1..100) if (!PickAdManager.getInstance().needSkipAd()) Thread.sleep(100)
        println("config fetched by the start from ${System.getProperty("adv2.config.url")} and applied: ${AdConfigData.getInstance().config}")
        println("  vendor inits: ${VendorSdk.INITS}; skip rules active: ${PickAdManager.getInstance().needSkipAd()}")
        println("AppInfoImpl answers:")
        // Each IAppInfo method is invoked with no arguments, in name order so the output is
        // stable.
        IAppInfo::class.java.methods.sortedBy { it.name }.forEach { println("  ${it.name}() = ${it.invoke(BaseApp.appInfo)}") }

        println("hot start:")
        hotStart()
        // The second hot start runs with the open count set to 2.
        MStore.putInt("key_open_app_times", 2)
        hotStart()

        println("JS install-app:")
        val apk = ApkEntity().apply {
            appName = "Ad Game"
            apkFrom = ApkEntity.ApkFrom.CSJ
            csjObj = ApkEntity.CsjObj().apply { eventId = 7; packageName = "com.ad.game"; appName = "Ad Game"; eventToken = "token" }
        }
        JsRuntime.callNative("common#install_app", Base64Utils.encodeToBase64(apk)!!)
        // Bundle keys are sorted so the printout is stable.
        println("  installer was handed: ${AdInstaller.INSTALLS.map { b -> b.keySet().sorted().associateWith { b.get(it) } }}")
        jsSaid()
        JsApkUtils.notifyOpenApp(apk)
        jsSaid()

        println("JS open-app:")
        // Gives the package a launcher activity so the open-app call can resolve a launch intent
        // for it.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ad.game"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.ad.game"; name = "com.ad.game.Main" } })
        JsRuntime.callNative("common#open_app", Base64Utils.encodeToBase64(apk.apply { pkgName = "com.ad.game" })!!)
        println("  launched: ${shadowOf(app).nextStartedActivity?.component}")
        jsSaid()
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Set before the test runs so the app reads this URL when it starts and fetches its
            // config.
            System.setProperty("adv2.config.url", ConfigServer("stubs/adv2-config.json").url(1))
        }
    }
}
