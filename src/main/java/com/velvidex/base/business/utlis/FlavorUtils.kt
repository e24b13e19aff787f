package com.velvidex.base.business.utlis

import com.velvidex.base.business.base.BaseApp

object FlavorUtils {
    /**
     * Both checks are exact and case-sensitive against the flavor string.
     */
    fun isShenHeApp(): Boolean = BaseApp.appInfo.flavor() == "shenhe"

    fun isClipApp(): Boolean = BaseApp.appInfo.flavor() == "clip"
}
