package com.elravo.sdk.stats.wa;

import com.elravo.sdk.service.AdContextHolder;

/**
 * Plugin stats over WaStats.
 */
public final class PluginStats {

    public static void statDownload(String pluginName, int code, String message, String md5) {
        // The value is code, md5 and message, joined by commas in that order.
        WaStats.onEvent(AdContextHolder.getAdContext(), "plugin_download", pluginName, code + "," + md5 + "," + message);
    }
}
