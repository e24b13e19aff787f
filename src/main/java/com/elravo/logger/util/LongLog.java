package com.elravo.logger.util;

import android.util.Log;

/**
 * Log.println for messages longer than one logcat line: they are written in chunks.
 */
public final class LongLog {

    /**
     * A 9000-char message is written as three chunks of 4000, 4000 and 1000.
     */
    private static final int CHUNK = 4000;

    /**
     * Returns the sum of the byte counts that each Log.println call reports; an empty message
     * writes nothing and returns 0.
     */
    public static int println(int priority, String tag, String msg) {
        int written = 0;
        for (int i = 0; i < msg.length(); i += CHUNK) {
            written += Log.println(priority, tag, msg.substring(i, Math.min(msg.length(), i + CHUNK)));
        }
        return written;
    }
}
