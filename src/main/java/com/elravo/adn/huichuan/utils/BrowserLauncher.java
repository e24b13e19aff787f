/*
 * Starts the in-app browser screen for a landing page. For each launch, a new BrowserActivityImp
 * is registered under a key through a reflective static call, and the key goes into the "data"
 * extra before the screen is started. startBrowserActivity also copies ad, slot and ADN details
 * into extras and may start the screen for a result. openInBrowser passes only the title and URL,
 * and it does nothing unless given an Activity.
 */
package com.elravo.adn.huichuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elravo.adn.huichuan.api.HCRequestParams;
import com.elravo.adn.huichuan.data.HCAd;
import com.elravo.adn.huichuan.webview.BrowserActivity;
import com.elravo.adn.huichuan.webview.BrowserActivityImp;
import com.elravo.baseutil.StringUtils;
import com.elravo.sdk.iso.ReflectCall;

import java.lang.ref.WeakReference;
import java.util.Map;

public class BrowserLauncher {

    /**
     * If code is negative, the screen is started plainly. If code is 0 or more, it is started for
     * a result, but only when context is an Activity; otherwise nothing is started. bundleInfos
     * must not be null, because its entries are iterated.
     */
    public static void startBrowserActivity(Context context, final HCAd adItem,
            HCRequestParams request, int code, String title, String url, String forbidPageDl,
            Map<String, String> bundleInfos) {
        final Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);

        if (adItem != null && adItem.ad_content != null) {
            // When app_name is empty, the source field is used as the name instead.
            intent.putExtra("ad_app_name", StringUtils.isEmpty(adItem.ad_content.app_name) ? adItem.ad_content.source : adItem.ad_content.app_name);
            intent.putExtra("ad_app_logo", adItem.ad_content.app_logo_url);
            intent.putExtra("ad_app_pkg", adItem.ad_content.package_name);
            intent.putExtra("ad_pid", request == null ? "" : request.getSlotId());
            intent.putExtra("pub", request == null ? "" : request.getSlotKey());
            // adn_id is 1 when either the request or its ADN info is missing.
            intent.putExtra("adn_id", request == null || request.getAdnInfo() == null ? 1 : request.getAdnInfo().getAdnId());
            intent.putExtra("cid", adItem.ad_id);
            intent.putExtra("search_id", adItem.ad_content.search_id);
            intent.putExtra("account_id", adItem.ad_content.account_id);
            intent.putExtra("ad_source_type", String.valueOf(adItem.ad_source_type));
            intent.putExtra("ad_dsp_id", adItem.getAdDspId());
            intent.putExtra("other_source_ad_id", adItem.getOtherSourceAdId());
            intent.putExtra("app_scene_name", request == null ? "" : request.getAppSceneName());
        }

        if (request != null && !TextUtils.isEmpty(request.getWxAppId())) {
            intent.putExtra("wx_app_id", request.getWxAppId());
        }

        BrowserActivityImp imp = new BrowserActivityImp();
        // The key is the bridge's identity hash as a decimal string. The same key goes into the
        // extra and into the register call, which ties the screen to this bridge.
        String key = String.valueOf(imp.hashCode());
        intent.putExtra("data", key);
        // The static method is found by class name, method name and JVM signature (String,
        // IActivityBridge) returning void.
        ReflectCall.invokeStaticMethod(new Object[]{key, imp}, "com.elravo.api.SdkActivityImpManager", "register", "(Ljava/lang/String;Lcom/elravo/api/IActivityBridge;)V");

        boolean isActivity = context instanceof Activity;
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // These entries are put after the fixed extras, so an entry with the same key, such as
        // "url", replaces the value set earlier.
        for (Map.Entry<String, String> info : bundleInfos.entrySet()) {
            intent.putExtra(info.getKey(), info.getValue());
        }

        // Only the exact string "1" gives true; null and every other value give false.
        intent.putExtra("forbid_page_dl", "1".equals(forbidPageDl));

        if (isVideoAdStyle(adItem)) {
            // A static weak reference lets the browser reach the ad's video view without keeping
            // it from being collected.
            BrowserActivityImp.mVideoViewRef = new WeakReference<>(adItem.mVideoView);
        }
        if (code < 0) {
            context.startActivity(intent);
        } else if (isActivity) {
            ((Activity) context).startActivityForResult(intent, code);
        }
    }

    /**
     * True only when the ad has a video view and its style is 73, 24, 74 or 25; a null ad gives
     * false.
     */
    private static boolean isVideoAdStyle(HCAd adItem) {
        return adItem != null && adItem.mVideoView != null && (
                "73".equals(adItem.style)
                        || "24".equals(adItem.style)
                        || "74".equals(adItem.style)
                        || "25".equals(adItem.style));
    }

    public static void openInBrowser(Context context, String title, String url) {
        // If the context is not an Activity, nothing is registered and nothing is started.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.setClass(activity, BrowserActivity.class);
            BrowserActivityImp imp = new BrowserActivityImp();
            String key = String.valueOf(imp.hashCode());
            intent.putExtra("data", key);
            ReflectCall.invokeStaticMethod(new Object[]{key, imp}, "com.elravo.api.SdkActivityImpManager", "register", "(Ljava/lang/String;Lcom/elravo/api/IActivityBridge;)V");

            activity.startActivity(intent);
        }
    }
}
