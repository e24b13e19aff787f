package com.elravo.logger.util;

import android.util.Log;

/**
 * The SDK's log; a message is formatted only when arguments are given.
 */
public final class RunLog {

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    /**
     * The throwable goes to Log.e, which logs its stack trace; format args come after it.
     */
    public static void e(String tag, String msg, Throwable t, Object... args) {
        Log.e(tag, format(msg, args), t);
    }

    private static String format(String msg, Object[] args) {
        // Without args, msg is logged as is, so a literal "%" is fine; with args, a bad format
        // throws IllegalFormatException.
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
