package com.velvidex.base.library.tool

import android.provider.Settings
import com.velvidex.base.business.base.BaseApp
import com.velvidex.stub.OaidProvider

object MDevice {
    fun getOaid(): String = OaidProvider.getOaid(BaseApp.instance)

    /**
     * A null from the settings provider becomes "".
     */
    fun getAndroidId(): String =
        Settings.Secure.getString(BaseApp.instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
