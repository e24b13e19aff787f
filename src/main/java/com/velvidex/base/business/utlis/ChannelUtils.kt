package com.velvidex.base.business.utlis

import android.content.pm.PackageManager
import com.velvidex.base.business.base.BaseApp

object ChannelUtils {
    fun getChannel(): String {
        val app = BaseApp.instance
        // Empty when the manifest has no CHANNEL meta-data; a numeric value also reads as "",
        // since getString returns null for it.
        return app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL") ?: ""
    }
}
