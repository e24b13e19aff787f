package com.meltezo.base.sdk.ad;

import android.os.Bundle;

import com.meltezo.adv2.helper.ALog;
import com.meltezo.base.sdk.ad.stub.AdInstaller;

/**
 * desription 广告下载安装事件交给广告网络的安装器
 */
public class MixAdCacheManager {

    private static final class InstanceHolder {
        private static final MixAdCacheManager instance = new MixAdCacheManager();
    }

    public static MixAdCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * In the log, missing ints read as 0 and a missing package name as null. The same bundle is
     * then handed to AdInstaller.
     */
    public void installAppByAd(Bundle bundle) {
        ALog.d("adSdk **** installAppByAd event:" + bundle.getInt("event_id") + ", type:" + bundle.getInt("event_type")
                + ", pkg:" + bundle.getString("package_name"));
        AdInstaller.install(bundle);
    }
}
