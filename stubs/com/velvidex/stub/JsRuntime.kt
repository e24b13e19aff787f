// Stand-in for the game's JS runtime: it records each call native makes into JS, and calls JsApkUtils
// as the game's JS bridge would ("common#open_app", "common#install_app" with {"params":{"base64Str":...}}).
package com.velvidex.stub

import android.util.Log
import com.velvidex.b.base.tool.JsApkUtils
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

object JsRuntime {
    val received = CopyOnWriteArrayList<String>()

    fun evaluate(func: String, json: String) {
        received.add("$func $json")
        Log.d("JsRuntime", "$func($json)")
    }

    fun callNative(method: String, base64Str: String) {
        val params = JSONObject().put("params", JSONObject().put("base64Str", base64Str)).toString()
        when (method) {
            "common#open_app" -> JsApkUtils.openApp(params)
            "common#install_app" -> JsApkUtils.installApp(params)
        }
    }
}
