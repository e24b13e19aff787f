package com.velvidex.base.business.info

interface IAdInfo {
    fun ttAppId(): String
    fun gdtAppId(): String
    fun ksAppId(): String
    fun adPosStaticImage(): Int
    fun adPosFixedPosition(): Int
    fun adPosRewardVideo(): Int
    fun adPosInsertScreen(): Int
    fun adPosBanner(): Int
    fun adPosSplash(): Int
    fun adPosFullscreen(): Int
    fun initKsAdSdk(): Boolean
    /**
     * The duration is in milliseconds on the elapsedRealtime clock.
     */
    fun showSplashHotActivityAd(appInBackgroundDuration: Long)
}
