package com.elravo.adn.base.utils;

import android.os.Looper;

import com.elravo.common.ThreadManager;

public final class UiThreadHelper {

    /** Runs now on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers detects the main thread; there the runnable runs synchronously, before
        // this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            ThreadManager.post(2, runnable);
        }
    }
}
