package com.elravo.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.elravo.api.delegate.ISdkTaskExecuter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks by thread type: 2 is the main looper; 0, 1 and 3 are background threads.
 */
public final class ThreadManager {

    /**
     * One slot per type, 0 to 3; any other type throws ArrayIndexOutOfBoundsException.
     */
    private static final Handler[] sHandlers = new Handler[4];
    /**
     * A cached pool creates threads as needed and reuses idle ones.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static final ISdkTaskExecuter sdkTaskExecuter = ThreadManager::execute;

    /**
     * Synchronized so that two callers never start two threads for one type; each handler is made
     * on first use and kept.
     */
    private static synchronized Handler getHandler(int type) {
        if (sHandlers[type] == null) {
            if (type == 2) {
                sHandlers[type] = new Handler(Looper.getMainLooper());
            } else {
                // The background threads are started once and never quit.
                HandlerThread thread = new HandlerThread("sdk-thread-" + type);
                thread.start();
                sHandlers[type] = new Handler(thread.getLooper());
            }
        }
        return sHandlers[type];
    }

    public static void post(int type, Runnable task) {
        postDelayed(type, task, 0);
    }

    public static void postDelayed(int type, Runnable task, long delayMs) {
        getHandler(type).postDelayed(task, delayMs);
    }

    /**
     * Removes the task from every handler made so far, whatever type it was posted to.
     */
    public static synchronized void removeRunnable(Runnable task) {
        for (Handler handler : sHandlers) {
            if (handler != null) {
                handler.removeCallbacks(task);
            }
        }
    }

    public static void execute(Runnable task) {
        sExecutor.execute(task);
    }
}
