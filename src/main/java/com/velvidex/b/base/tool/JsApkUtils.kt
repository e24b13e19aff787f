/*
 * Handles app open and install requests coming from JavaScript and reports each outcome through a
 * NativeCallJs callback. Each request carries a Base64-serialized ApkEntity under
 * params.base64Str, decoded with Base64Utils; only entities whose apkFrom is CSJ are acted on, and
 * others get an UNKNOWN result. installApp records an app name to package name mapping in pkgMap,
 * which notifyOpenApp later looks up, so an install request must precede the notification for the
 * same app. Replies go to the G5 or G1710 bridge depending on GroupUtils.isG5().
 */
package com.velvidex.b.base.tool

import android.content.Intent
import android.os.Bundle
import com.meltezo.base.sdk.ad.MixAdCacheManager
import com.meltezo.base.sdk.ad.model.ApkEntity
import com.velvidex.b.base.js.call.JsEntity
import com.velvidex.b.base.js.call.NativeCallJs
import com.velvidex.base.business.base.BaseApp
import com.velvidex.base.business.utlis.GroupUtils
import com.velvidex.base.library.tool.log.MLog
import com.velvidex.base.library.tool.stat.MStatNew
import org.json.JSONException
import org.json.JSONObject

object JsApkUtils {

    private const val TAG = "JsApkUtils"

    /**
     * Only installApp fills this map, keyed by csjObj.appName, and nothing here removes entries,
     * so it grows with each distinct app name for the life of the process.
     */
    private val pkgMap: MutableMap<String, String> = mutableMapOf()

    fun notifyOpenApp(apkEntity: ApkEntity?) {
        if (apkEntity == null) {
            MLog.e(TAG, "notifyOpenApp: apkEntity is null")
            return
        }
        // Looks up apkEntity.appName, which must match the csjObj.appName stored during install;
        // the package name found is written into the entity before it is serialized again for
        // JavaScript.
        if (pkgMap.containsKey(apkEntity.appName)) {
            val packageName = pkgMap[apkEntity.appName] ?: ""
            MLog.d(TAG, "notifyOpenApp: packageName = $packageName")
            apkEntity.pkgName = packageName
            notifyApkEntity("common#notify_app_installed", apkEntity)
        } else {
            MLog.e(TAG, "notifyOpenApp: appName not found in pkgMap")
        }
    }

    /**
     * 打开app
     */
    fun openApp(params: String?) {

        // A null or unparsable params string becomes an empty object, so base64Str ends up empty,
        // decoding returns null, and JavaScript receives ERROR with "Obj is null".
        val json = try { JSONObject(params ?: "") } catch (e: JSONException) { JSONObject() }
        val paramsJSONObject = json.optJSONObject("params") ?: JSONObject()
        val base64Str = paramsJSONObject.optString("base64Str", "")

        val bean = Base64Utils.decodeFromBase64<ApkEntity>(base64Str)

        if (bean == null) {
            MLog.e(TAG, "openApp: Obj is null")
            notifyRet("common#open_app#callback", JsEntity.RetCode.ERROR, "Obj is null")
            return
        } else {
            MLog.d(TAG, "openApp: Obj = $bean")
        }
        when (bean.apkFrom) {
            ApkEntity.ApkFrom.CSJ -> {
                try {
                    //打开app
                    val intent =
                        BaseApp.instance.packageManager.getLaunchIntentForPackage(bean.pkgName)
                            ?.also {
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // NEW_TASK is needed because startActivity is called on the
                                // application context, and together with CLEAR_TASK it starts the
                                // target app fresh in its own task.
                                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            }
                    BaseApp.instance.startActivity(intent)
                } catch (e: Exception) {
                    MLog.e(TAG, "openAppByPackageName-exception: ${bean.pkgName}, $e")
                    notifyRet(
                        "common#open_app#callback",
                        JsEntity.RetCode.ERROR,
                        "exception: ${bean.pkgName}, $e"
                    )
                    return
                }
                // Reached only when startActivity did not throw, since any exception above has
                // already sent ERROR and returned.
                MStatNew.hitApkByAd("open_app_finish", bean)
                notifyRet("common#open_app#callback", JsEntity.RetCode.SUCCESS, "")
            }

            else -> {
                MLog.e(TAG, "openApp: apkFrom is not impl")
                notifyRet(
                    "common#open_app#callback",
                    JsEntity.RetCode.UNKNOWN,
                    "apkFrom is not impl"
                )
            }
        }

    }

    /**
     * 安装app
     */
    fun installApp(params: String?) {

        val json = try { JSONObject(params ?: "") } catch (e: JSONException) { JSONObject() }
        val paramsJSONObject = json.optJSONObject("params") ?: JSONObject()
        // optString without a default yields an empty string for a missing key, so this lookup
        // behaves like the one in openApp.
        val base64Str = paramsJSONObject.optString("base64Str")

        val bean: ApkEntity? = Base64Utils.decodeFromBase64(base64Str)

        if (bean == null) {
            MLog.e(TAG, "installApp: Obj is null")
            notifyRet("common#install_app#callback", JsEntity.RetCode.ERROR, "Obj is null")
            return
        } else {
            MLog.d(TAG, "installApp: Obj = $bean")
        }

        when (bean.apkFrom) {
            ApkEntity.ApkFrom.CSJ -> {
                try {
                    val csjObj = bean.csjObj
                    //安装app
                    val apkInstallBundle = Bundle().apply {
                        this.putInt("event_id", csjObj.eventId)
                        this.putInt("event_type", 101)
                        this.putString("package_name", csjObj.packageName)
                        // The mapping is stored before installAppByAd runs, so it stays even if
                        // that call throws and ERROR is reported.
                        pkgMap[csjObj.appName] = csjObj.packageName
                        this.putString("event_token", csjObj.eventToken)
                    }
                    MixAdCacheManager.getInstance()
                        .installAppByAd(apkInstallBundle)
                    MStatNew.hitApkByAd("install_by_user", bean)
                } catch (e: Exception) {
                    MLog.e(TAG, "installApp: Exception :$e")
                    notifyRet(
                        "common#install_app#callback", JsEntity.RetCode.ERROR,
                        "Exception: $e"
                    )
                    return
                }

                // SUCCESS is sent once installAppByAd returns without throwing.
                notifyRet("common#install_app#callback", JsEntity.RetCode.SUCCESS, "")

            }

            else -> {
                MLog.e(TAG, "installApp: apkFrom is not impl")
                notifyRet(
                    "common#install_app#callback", JsEntity.RetCode.UNKNOWN,
                    "apkFrom is not impl"
                )
            }
        }

    }

    /**
     * Wraps the message and the code's integer value in a ResultEntity and sends it under the
     * given callback name; for example, SUCCESS becomes code 1 with an empty message.
     */
    private fun notifyRet(
        func: String,
        retCode: JsEntity.RetCode,
        msg: String
    ) {
        if (GroupUtils.isG5()) {
            NativeCallJs.G5.callback(
                JsEntity.ResultEntity(msg, retCode.value),
                func
            )
        } else {
            NativeCallJs.G1710.callJsFunction(
                JsEntity.ResultEntity(msg, retCode.value),
                func
            )
        }
    }


    fun notifyApkEntity(func: String, apkEntity: ApkEntity) {
        // An entity that fails to serialize is still sent, with an empty base64Str.
        val base64Str = Base64Utils.encodeToBase64(apkEntity) ?: ""
        if (GroupUtils.isG5()) {
            NativeCallJs.G5.callback(
                JsEntity.CommonEntity(base64Str),
                func
            )
        } else {
            NativeCallJs.G1710.callJsFunction(
                JsEntity.CommonEntity(base64Str),
                func
            )
        }
    }

}
