package com.velvidex.b.base

import com.velvidex.base.business.base.BaseApp
import org.json.JSONObject

class MParams {
    val params = JSONObject()

    fun putDefault(): MParams {
        val info = BaseApp.appInfo
        // Every call writes the same key set and overwrites earlier values. Chaining works because
        // put returns the JSONObject.
        params.put("appId", info.appId())
            .put("pkgId", info.pkgId())
            .put("product", info.product())
            .put("version", info.appVersion())
            .put("versionCode", info.appVersionCode())
            .put("channel", info.channel())
            .put("os", info.os())
            .put("oaid", info.oaid())
            .put("androidId", info.androidId())
            .put("group", info.group())
            .put("flavor", info.flavor())
        return this
    }

    companion object {
        /**
         * Returns a new, empty object on every call; nothing is shared between callers.
         */
        fun with(): MParams = MParams()
    }
}
