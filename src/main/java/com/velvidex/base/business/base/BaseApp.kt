package com.velvidex.base.business.base

import android.app.Activity
import android.app.Application
import com.velvidex.base.business.info.IAppInfo
import java.lang.ref.WeakReference

open class BaseApp : Application() {
    companion object {
        /**
         * Set in App.onCreate; reading either property before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: Application
        lateinit var appInfo: IAppInfo
        /**
         * Held weakly so the last resumed activity can still be garbage collected.
         */
        private var topActivity: WeakReference<Activity>? = null

        fun setTopActivity(activity: Activity) {
            topActivity = WeakReference(activity)
        }

        fun getTopActivity(): Activity? = topActivity?.get()

        fun isDebug(): Boolean = appInfo.isDebug()
    }
}
