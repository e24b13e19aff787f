package com.elravo.sdk.stats.wa;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdEngine;

/**
 * The SDK's stats sink: each event goes to the log; the stats backend is outside this code.
 */
public final class WaStats {

    public static void onEvent(AdEngine adEngine, String action, String key, String value) {
        RunLog.i("WaStats", "%s %s=%s", action, key, value);
    }
}
