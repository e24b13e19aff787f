package com.velvidex.app

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import com.meltezo.adbase.helper.Pref
import com.meltezo.adv2.AdSdkV2
import com.meltezo.adv2.config.AdConfigData
import com.meltezo.adv2.server.ConfigServer
import com.meltezo.base.sdk.ad.model.ApkEntity
import com.meltezo.base.sdk.ad.stub.AdInstaller
import com.velvidex.b.base.ad.SplashHotActivity
import com.velvidex.b.base.tool.Base64Utils
import com.velvidex.b.base.tool.JsApkUtils
import com.velvidex.base.business.base.BaseApp
import com.velvidex.base.business.cache.AppCache
import com.velvidex.base.library.tool.MStore
import com.velvidex.stub.JsRuntime
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * The Application Robolectric builds for each test; the first test checks that it is App.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // These lists are static and shared by all tests, so each test starts with them empty.
        JsRuntime.received.clear()
        AdInstaller.INSTALLS.clear()
    }

    private fun entity(from: ApkEntity.ApkFrom, pkg: String) = ApkEntity().apply {
        appName = "Ad Game"
        pkgName = pkg
        apkFrom = from
        csjObj = ApkEntity.CsjObj().apply {
            eventId = 7
            packageName = pkg
            appName = "Ad Game"
            eventToken = "token"
        }
    }

    /**
     * A null entity goes to JS as an empty base64 string. Returns what JS received and clears it,
     * so the next call sees only its own answers.
     */
    private fun callNative(method: String, apk: ApkEntity?): List<String> {
        JsRuntime.callNative(method, apk?.let { Base64Utils.encodeToBase64(it) } ?: "")
        return JsRuntime.received.toList().also { JsRuntime.received.clear() }
    }

    /**
     * setup runs create, start and resume. pause and stop put the app in the background, idleFor
     * moves the main looper clock on by the given time, and restart and resume bring it back.
     * Returns the activity GameActivity started, or null if it started none.
     */
    private fun hotStart(background: Duration): Intent? {
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(background)
        controller.restart().resume()
        return shadowOf(controller.get()).nextStartedActivity
    }

    @Test
    fun startAppliesConfigAndAppInfoAnswers() {
        assertTrue(app is App)
        // The 30 comes from stubs/adv2-config.json, fetched from ConfigServer during app start.
        assertEquals(30, AdConfigData.getInstance().config.reportNum)
        assertEquals(AdConfigData.getInstance().config.toString(), Pref.get("INIT_CONFIG"))
        // The launch done for this test counts as the first open.
        assertEquals(1, MStore.getInt("key_open_app_times"))

        val info = BaseApp.appInfo
        assertEquals("1.1.0", info.appVersion())
        assertEquals(1100, info.appVersionCode())
        // Debug name and code in "app_store" win over the build's 1.1.0 and 1100. apply updates
        // the in-memory prefs at once, so the next read sees them.
        app.getSharedPreferences("app_store", Context.MODE_PRIVATE).edit()
            .putString("key_debug_app_version_name", "2.0.0").putInt("key_debug_app_version_code", 2000).apply()
        assertEquals("2.0.0", info.appVersion())
        assertEquals(2000, info.appVersionCode())
        assertEquals("official", info.channel())
        assertTrue(info.oaid().isNotEmpty())
        assertEquals(info.oaid(), info.deviceId())
        assertEquals("YOUR_KEFU_ID", info.keFuId())
        assertFalse(info.isLogin() || info.isLock() || info.isLockOne() || info.isLockTwo())
        assertFalse(info.showGuestLoginButton())
        assertFalse(info.getAppShellConfig().getBoolean("showGuestBtn"))
        val js = info.getJsPrams()
        assertEquals("1720", js.getString("appId"))
        assertEquals("official", js.getString("channel"))
        assertEquals(2000, js.getInt("versionCode"))
        assertEquals(info.oaid(), js.getString("oaid"))

        // AppCache is shared between tests, so the finally puts the default group data back even
        // if the assert fails.
        AppCache.Group.data = AppCache.GroupData(customerId = "kefu-9")
        try {
            assertEquals("kefu-9", info.keFuId())
        } finally {
            AppCache.Group.data = AppCache.GroupData()
        }
    }

    @Test
    fun hotStartOpensSplashOverTheTopActivity() {
        // With the open count at 2 and 31 s in the background, the splash is started.
        MStore.putInt("key_open_app_times", 2)
        assertEquals(SplashHotActivity::class.java.name, hotStart(Duration.ofSeconds(31))?.component?.className)
    }

    @Test
    fun hotStartOpensNothingWhenAConditionIsUnmet() {
        // Each case breaks one condition: open count still 1, 10 s in the background, lockTwo set,
        // exposure off.
        assertNull(hotStart(Duration.ofSeconds(31)))
        MStore.putInt("key_open_app_times", 2)
        assertNull(hotStart(Duration.ofSeconds(10)))
        AppCache.Lock.lockTwo = true
        try {
            assertNull(hotStart(Duration.ofSeconds(31)))
        } finally {
            AppCache.Lock.lockTwo = false
        }
        AdSdkV2.instance().setCanExposure(false)
        assertNull(hotStart(Duration.ofSeconds(31)))
    }

    @Test
    fun openAppLaunchesAnInstalledPackage() {
        // Robolectric's package manager resolves nothing unless told to, so this launcher entry is
        // what makes com.ad.game count as installed.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ad.game")
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.ad.game"; name = "com.ad.game.Main" }
        })
        assertEquals(listOf("common#open_app#callback {\"message\":\"\",\"code\":1}"),
            callNative("common#open_app", entity(ApkEntity.ApkFrom.CSJ, "com.ad.game")))
        assertEquals(ComponentName("com.ad.game", "com.ad.game.Main"), shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun openAppAnswersErrorOrUnknown() {
        // Only the prefix is checked, up to the package name.
        assertTrue(callNative("common#open_app", entity(ApkEntity.ApkFrom.CSJ, "com.not.installed")).single()
            .startsWith("common#open_app#callback {\"message\":\"exception: com.not.installed,"))
        assertEquals(listOf("common#open_app#callback {\"message\":\"apkFrom is not impl\",\"code\":2}"),
            callNative("common#open_app", entity(ApkEntity.ApkFrom.GDT, "com.ad.game")))
        assertEquals(listOf("common#open_app#callback {\"message\":\"Obj is null\",\"code\":-1}"),
            callNative("common#open_app", null))
        // A payload that decodes to a list instead of an ApkEntity is answered like a missing
        // object.
        JsRuntime.callNative("common#open_app", Base64Utils.encodeToBase64(arrayListOf("com.ad.game"))!!)
        assertEquals(listOf("common#open_app#callback {\"message\":\"Obj is null\",\"code\":-1}"), JsRuntime.received)
    }

    @Test
    fun installAppHandsTheEventOnAndNotifiesTheInstall() {
        val apk = entity(ApkEntity.ApkFrom.CSJ, "com.ad.game")
        assertEquals(listOf("common#install_app#callback {\"message\":\"\",\"code\":1}"), callNative("common#install_app", apk))
        val event = AdInstaller.INSTALLS.single()
        assertEquals(7, event.getInt("event_id"))
        assertEquals(101, event.getInt("event_type"))
        assertEquals("com.ad.game", event.getString("package_name"))
        assertEquals("token", event.getString("event_token"))

        // Even with pkgName blanked, the notice goes out and carries com.ad.game.
        apk.pkgName = ""
        JsApkUtils.notifyOpenApp(apk)
        val sent = JsRuntime.received.single()
        assertTrue(sent.startsWith("common#notify_app_installed "))
        val base64 = sent.substringAfter("\"base64Str\":\"").substringBefore("\"")
        assertEquals("com.ad.game", Base64Utils.decodeFromBase64<ApkEntity>(base64)?.pkgName)
    }

    @Test
    fun installAppAnswersErrorOrUnknown() {
        val broken = entity(ApkEntity.ApkFrom.CSJ, "com.ad.game").apply { csjObj = null }
        // A CSJ entity without csjObj fails with code -1.
        assertTrue(callNative("common#install_app", broken).single().endsWith("\"code\":-1}"))
        assertEquals(listOf("common#install_app#callback {\"message\":\"apkFrom is not impl\",\"code\":2}"),
            callNative("common#install_app", entity(ApkEntity.ApkFrom.GDT, "com.ad.game")))
        assertEquals(listOf("common#install_app#callback {\"message\":\"Obj is null\",\"code\":-1}"),
            callNative("common#install_app", null))
        // None of the failed installs reached the installer.
        assertTrue(AdInstaller.INSTALLS.isEmpty())
        // Nothing was installed in this test, so notifying an app sends nothing to JS.
        JsApkUtils.notifyOpenApp(entity(ApkEntity.ApkFrom.CSJ, "com.other").apply { appName = "Other" })
        assertTrue(JsRuntime.received.isEmpty())
    }

    companion object {
        private lateinit var server: ConfigServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The path is relative to the working directory. Code 1 asks for plain JSON.
            server = ConfigServer("stubs/adv2-config.json")
            System.setProperty("adv2.config.url", server.url(1))
            // The trampoline scheduler runs io work at once on the calling thread, so the config
            // is applied before any assert runs.
            RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            // Puts the default schedulers back for other test classes.
            RxJavaPlugins.reset()
        }
    }
}
