package com.velvidex.base.library.tool.log

import android.util.Log

object MLog {
    /**
     * Plain android.util.Log with no debug check, so these lines are logged in every build.
     */
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
