package com.velvidex.base.business.cache

/**
 * 分组配置、登录、锁定接口下发的内存数据
 */
object AppCache {
    /**
     * Defaults hold until group data is assigned: hot time 30 000 ms and showAd 1.
     */
    class GroupData(var hotTime: Long = 30_000L, private var showAd: Int = 1, var customerId: String = "") {
        fun isShowAd(): Int = showAd
    }

    object Group {
        var data = GroupData()
    }

    object User {
        var login = false

        fun isLogin(): Boolean = login
    }

    object Lock {
        var lockOne = false
        var lockTwo = false

        fun isLock(): Boolean = lockOne || lockTwo
    }
}
