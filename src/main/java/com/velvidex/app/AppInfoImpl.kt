/*
 * Implements IAppInfo with fixed identity values for the app, version info that can be overridden
 * from MStore, device ids from MDevice, and login and lock flags read live from AppCache. The
 * guest-login decision combines debug, flavor and group checks with a flag from the shell config
 * JSON. JavaScript receives a parameter object built by MParams with its defaults applied.
 */
package com.velvidex.app

import com.velvidex.b.base.MParams
import com.velvidex.base.business.base.BaseApp
import com.velvidex.base.business.cache.AppCache
import com.velvidex.base.business.info.IAppInfo
import com.velvidex.base.business.utlis.ChannelUtils
import com.velvidex.base.business.utlis.FlavorUtils
import com.velvidex.base.business.utlis.GroupUtils
import com.velvidex.base.library.tool.MDevice
import com.velvidex.base.library.tool.MStore
import com.velvidex.config.ShellConfig
import org.json.JSONObject

class AppInfoImpl : IAppInfo {
    override fun appName(): String = "\u6cbb\u6108\u732b\u54aa"

    override fun product(): String = "zymm"

    override fun applicationId(): String = "com.example.zymm"

    override fun appId(): String = "1720"

    override fun pkgId(): String = "1325"

    override fun buglyId(): String = "YOUR_BUGLY_APP_ID"

    override fun publicKeyG1(): String = ""

    override fun jsKeyG10(): String = ""

    override fun companyName(): String = "示例工作室"

    override fun appVersion(): String {
        // A value saved under this key replaces the built-in "1.1.0"; with nothing stored, the
        // default is returned, and the version code below follows the same rule with 1100.
        return MStore.getString("key_debug_app_version_name", "1.1.0")
    }

    override fun appVersionCode(): Int {
        return MStore.getInt("key_debug_app_version_code", 1100)
    }

    override fun adSdkVersion(): String = "10.0.0.0.0.4"

    override fun channel(): String = ChannelUtils.getChannel()

    override fun wxAppId(): String = "YOUR_WX_APP_ID"

    override fun os(): String = "android"

    override fun oaid(): String = MDevice.getOaid()

    /**
     * Returns the same OAID as oaid(), so both fields carry one value.
     */
    override fun deviceId(): String = MDevice.getOaid()

    override fun androidId(): String = MDevice.getAndroidId()

    /**
     * Prefers the customer id cached with the group data; an empty or whitespace-only value falls
     * back to the fixed id.
     */
    override fun keFuId(): String =
        if (AppCache.Group.data.customerId.isNotBlank()) {
            AppCache.Group.data.customerId
        } else {
            "YOUR_KEFU_ID"
        }

    override fun isLogin(): Boolean = AppCache.User.isLogin()

    override fun isLockOne(): Boolean = AppCache.Lock.lockOne

    override fun isLockTwo(): Boolean = AppCache.Lock.lockTwo

    override fun isLock(): Boolean = AppCache.Lock.isLock()

    override fun flavor(): String = "toufang"

    override fun gameType(): String = "cocos"
    override fun group(): String = "g5"

    override fun marketChannelUi(): String = "default"

    override fun showGuestLoginButton(): Boolean {
        // The checks run left to right and stop at the first true one, so the shell config is read
        // only when the earlier checks all fail, and a missing showGuestBtn key counts as false.
        return BaseApp.isDebug() || FlavorUtils.isShenHeApp() ||
                (GroupUtils.isG5() && FlavorUtils.isClipApp()) ||
                BaseApp.appInfo.getAppShellConfig().optBoolean("showGuestBtn", false)
    }


    override fun getAppShellConfig(): JSONObject {
        return ShellConfig.shellInfo()
    }

    override fun containA(): Boolean {
        return false
    }

    override fun isDebug(): Boolean = false
    override fun showPrivacyConfirm(): Boolean {
        return false
    }

    override fun getJsPrams(): JSONObject = MParams.with().putDefault().params
    override fun getOppoKey(): String = "0"

    override fun getOppoSecret(): String = "0"
}
