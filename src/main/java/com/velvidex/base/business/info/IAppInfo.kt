package com.velvidex.base.business.info

import org.json.JSONObject

/**
 * Read through BaseApp.appInfo, which App sets in onCreate. MParams copies appId, channel, oaid
 * and other values from here into its JSON.
 */
interface IAppInfo {
    fun appName(): String
    fun product(): String
    fun applicationId(): String
    fun appId(): String
    fun pkgId(): String
    fun buglyId(): String
    fun publicKeyG1(): String
    fun jsKeyG10(): String
    fun companyName(): String
    fun appVersion(): String
    fun appVersionCode(): Int
    fun adSdkVersion(): String
    fun channel(): String
    fun wxAppId(): String
    fun os(): String
    fun oaid(): String
    fun deviceId(): String
    fun androidId(): String
    fun keFuId(): String
    fun isLogin(): Boolean
    fun isLockOne(): Boolean
    fun isLockTwo(): Boolean
    fun isLock(): Boolean
    fun flavor(): String
    fun gameType(): String
    fun group(): String
    fun marketChannelUi(): String
    fun showGuestLoginButton(): Boolean
    fun getAppShellConfig(): JSONObject
    fun containA(): Boolean
    fun isDebug(): Boolean
    fun showPrivacyConfirm(): Boolean
    fun getJsPrams(): JSONObject
    fun getOppoKey(): String
    fun getOppoSecret(): String
}
