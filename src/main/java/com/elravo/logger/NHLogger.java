package com.elravo.logger;

import com.elravo.logger.util.RunLog;

public final class NHLogger {

    public static void sendException(Throwable e) {
        // The throwable is only logged locally.
        RunLog.e("NHLogger", "exception", e);
    }
}
