/*
 * Holds the shapes returned to JavaScript: a numeric result code, a result made of a message and a
 * code, and a Base64 payload wrapper.
 */
package com.velvidex.b.base.js.call

class JsEntity {

    enum class RetCode(val value: Int) {
        SUCCESS(1),  // 成功
        UNKNOWN(2), // 未知错误
        FAILED(0),  // 失败
        ERROR(-1);  // 异常
    }


    data class ResultEntity(
        var message: String,
        var code: Int? = RetCode.FAILED.value,
    )

    data class CommonEntity(
        var base64Str: String
    )
}
