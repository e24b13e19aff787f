/*
 * Supplies fixed ad SDK ids and ad position numbers to the IAdInfo contract. On return from the
 * background, it decides whether to launch the hot splash ad screen, using cached group settings,
 * a stored open count, the lock state and SDK validity.
 */
package com.velvidex.app

import com.velvidex.b.base.ad.MixAdManager
import com.velvidex.b.base.ad.SplashHotActivity
import com.velvidex.base.business.base.BaseApp
import com.velvidex.base.business.cache.AppCache
import com.velvidex.base.business.info.IAdInfo
import com.velvidex.base.library.tool.MStore

class AdInfoImpl : IAdInfo {

    override fun ttAppId(): String = "YOUR_CSJ_APP_ID"

    override fun gdtAppId(): String = "YOUR_GDT_APP_ID"

    override fun ksAppId(): String = "YOUR_KS_APP_ID"

    override fun adPosStaticImage(): Int = 1006819

    override fun adPosFixedPosition(): Int = 1006820

    override fun adPosRewardVideo(): Int = 1006821

    override fun adPosInsertScreen(): Int = 1006822

    override fun adPosBanner(): Int = 1006823

    override fun adPosSplash(): Int = 0

    override fun adPosFullscreen(): Int = 0

    override fun initKsAdSdk(): Boolean = false

    /**
     * 从后台返回且超过热启动时间时展示开屏广告
     */
    override fun showSplashHotActivityAd(appInBackgroundDuration: Long) {
        val hotTime: Long = AppCache.Group.data.hotTime
        val longerThanSettingHotTime: Boolean = appInBackgroundDuration > hotTime
        // The stored open count must be strictly above isShowAd(), so with both at 3 no ad shows.
        val showSplashAd = MStore.getInt("key_open_app_times") > AppCache.Group.data.isShowAd()
        // All four conditions must hold, and adSdkIsValid_2 is called only when the first three
        // pass; for example, with hotTime 30 a background span of 30 fails the strict comparison,
        // while 31 passes.
        val splashAdFlag = showSplashAd && longerThanSettingHotTime && !BaseApp.appInfo.isLockTwo() && MixAdManager.adSdkIsValid_2()
        if (splashAdFlag) {
            SplashHotActivity.start(BaseApp.getTopActivity())
        }
    }
}
