package com.velvidex.base.business.utlis

import com.velvidex.base.business.base.BaseApp

object GroupUtils {
    /**
     * Exact match only; any other group, the empty one included, is false.
     */
    fun isG5(): Boolean = BaseApp.appInfo.group() == "g5"
}
