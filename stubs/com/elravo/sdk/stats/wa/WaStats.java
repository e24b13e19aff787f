// Stand-in for the SDK's stats backend, which can't be had here: each event goes to the log.
package com.elravo.sdk.stats.wa;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdEngine;

public final class WaStats {

    public static void onEvent(AdEngine adEngine, String action, String key, String value) {
        RunLog.i("WaStats", "%s %s=%s", action, key, value);
    }
}
