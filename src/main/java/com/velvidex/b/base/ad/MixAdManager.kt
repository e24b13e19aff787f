package com.velvidex.b.base.ad

import com.meltezo.adv2.AdSdkV2

object MixAdManager {
    /**
     * False until init has set the application and exposure has been switched on.
     */
    fun adSdkIsValid_2(): Boolean = AdSdkV2.instance().application != null && AdSdkV2.instance().isCanExposure
}
