package com.elravo.sdk.util;

import com.elravo.logger.util.RunLog;

/**
 * Debug assertions: a failure is logged and the caller goes on.
 */
public final class AssertUtils {

    public static void fail(String msg) {
        // Logged with a fresh AssertionError for its stack trace; nothing is thrown.
        RunLog.e("AssertUtils", msg, new AssertionError(msg));
    }
}
