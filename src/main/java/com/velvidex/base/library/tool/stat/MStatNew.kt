package com.velvidex.base.library.tool.stat

import com.meltezo.base.sdk.ad.model.ApkEntity
import com.velvidex.base.library.tool.log.MLog

object MStatNew {
    /**
     * Only writes a debug log line; no statistic is recorded here.
     */
    fun hitApkByAd(event: String, apk: ApkEntity) {
        MLog.d("MStatNew", "hit $event: $apk")
    }
}
