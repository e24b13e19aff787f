package com.velvidex.b.base.js.call

import com.meltezo.base.sdk.util.GsonUtils
import com.velvidex.stub.JsRuntime

/**
 * 原生调用 JS：数据转成 JSON 交给游戏的 JS 运行时
 */
object NativeCallJs {
    /**
     * G5 and G1710 behave the same: data is turned into JSON and evaluated with func.
     */
    object G5 {
        fun callback(data: Any, func: String) {
            JsRuntime.evaluate(func, GsonUtils.toJson(data))
        }
    }

    object G1710 {
        fun callJsFunction(data: Any, func: String) {
            JsRuntime.evaluate(func, GsonUtils.toJson(data))
        }
    }
}
