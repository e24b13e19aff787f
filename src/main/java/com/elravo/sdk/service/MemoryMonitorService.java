/*
 * Samples Java heap use at a fixed interval and passes a status from 1 to 4 to registered
 * listeners. Monitoring runs only while the server config switch is on and, through the background
 * pause, while the app is in the foreground. The singleton constructor loads the thresholds,
 * subscribes to changes in the switch, interval and threshold keys, and registers for app
 * foreground changes. start() posts a check task through ThreadManager. Each run measures the
 * heap, notifies listeners and posts itself again while it is still the current task. stop() and
 * going to the background remove that task. start and stop synchronize on the instance, which
 * guards checkRunnable and the flags.
 */
package com.elravo.sdk.service;

import com.elravo.api.IAppStateHelper;
import com.elravo.api.IAppStateListener;
import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtils;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.config.server.listener.ConfigChangeListener;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.iso.ReflectCall;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryMonitorService implements IAppStateListener {

    private static final String TAG = "SdkMemoryMonitorService";


    /**
     * These are fractions of runtime.maxMemory(), kept in rising order for checkMemory's top-down
     * comparison. The constructor replaces them at once through updateThreshold.
     */
    private float moderateThreshold = 0.6f;
    private float lowThreshold = 0.8f;
    private float criticalThreshold = 0.9f;

    private boolean inForeground;
    /**
     * Set only when going to the background stopped a running monitor, so returning to the
     * foreground restarts only in that case.
     */
    private boolean pausedByBackground;
    private boolean monitoring = false;
    /**
     * Kept true while a start is wanted even when the switch is off, so enabling the switch later
     * can resume monitoring.
     */
    private boolean startRequested = false;
    /**
     * Changed only when the interval config key changes; a task that is already posted keeps the
     * delay it was posted with.
     */
    private long intervalMs = 10 * 1000L;
    private Runnable checkRunnable;
    private final List<MemoryStatusListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Stays 0 until the first check runs.
     */
    private int memoryStatus = 0;

    private MemoryMonitorService() {
        updateThreshold();
        AdContextHolder.getAdContext().getServerConfig().addChangeListener(
                new ConfigChangeListener("memory_monitor_enable", "memory_monitor_interval", "memory_monitor_threshold") {
                    @Override
                    public void onConfigChanged(String key, Object newValue) {
                        RunLog.d(TAG, "onConfigUpdated, key: " + key + ", value: " + newValue);
                        // When the switch is enabled, start() runs only if a start was asked for
                        // and the app is in the foreground. When it is disabled, stop() runs but
                        // startRequested is restored, so a later enable can restart monitoring.
                        if ("memory_monitor_enable".equals(key)) {
                            if (isMonitorEnabled()) {
                                if (startRequested && inForeground) {
                                    start();
                                }
                            } else {
                                // The switch pauses monitoring; the start asked for stays asked for.
                                synchronized (MemoryMonitorService.this) {
                                    boolean requested = startRequested;
                                    stop();
                                    startRequested = requested;
                                }
                            }
                        } else if ("memory_monitor_interval".equals(key)) {
                            // The new interval takes effect at the next scheduleCheck post.
                            intervalMs = readInterval();
                        } else if ("memory_monitor_threshold".equals(key)) {
                            updateThreshold();
                        }
                    }
                }
        );
        // If no state helper is returned, inForeground stays false and no foreground events
        // arrive. start() itself does not check inForeground.
        IAppStateHelper stateHelper = (IAppStateHelper) ReflectCall.invokeObject(AdEngine.getGlobalConfig(), new Object[0], "com.elravo.api.GlobalConfig", "getAppStateHelper", "()Lcom/elravo/api/IAppStateHelper;");

        if (stateHelper != null) {
            // The helper reports background, so the value is inverted to get the foreground flag.
            inForeground = !(Boolean) ReflectCall.invokeBoolean(stateHelper, new Object[0], "com.elravo.api.IAppStateHelper", "isAppSateBg", "()Z");
            ReflectCall.invokeVoid(stateHelper, new Object[]{this}, "com.elravo.api.IAppStateHelper", "registerAppStateListener", "(Lcom/elravo/api/IAppStateListener;)V");
        }
    }

    @Override
    public void onForegroundStateChanged(boolean isForeground) {
        RunLog.d(TAG, "onForegroundStateChanged, isForeground: " + isForeground);
        // A background event stops a running monitor and then sets the pause flag, because stop()
        // does not touch pausedByBackground. A foreground event restarts only a monitor that was
        // paused this way.
        inForeground = isForeground;
        if (isForeground) {
            if (pausedByBackground) {
                pausedByBackground = false;
                start();
            }
        } else {
            if (monitoring) {
                stop();
                pausedByBackground = true;
            }
        }
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, when getInstance first touches this class.
     */
    private static final class SingletonHolder {
        private static final MemoryMonitorService INSTANCE = new MemoryMonitorService();
    }

    public static MemoryMonitorService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void start() {
        // The request is recorded before the switch check, so a start made while the switch is off
        // is remembered.
        startRequested = true;
        if (!isMonitorEnabled()) {
            RunLog.d(TAG, "call start, is not enable, do nothing");
            return;
        }
        if (monitoring) {
            RunLog.d(TAG, "call start, is already started, do nothing");
            return;
        }
        RunLog.d(TAG, "call start, start schedule check memory");
        monitoring = true;
        scheduleCheck();
    }

    public synchronized void stop() {
        startRequested = false;
        if (!monitoring) {
            RunLog.d(TAG, "call stop, is already stopped, do nothing");
            return;
        }
        RunLog.d(TAG, "call stop, stop schedule check memory");
        monitoring = false;
        // Setting checkRunnable to null makes a task that is running now see that it is no longer
        // current, so it does not post itself again.
        if (checkRunnable != null) {
            ReflectCall.invokeStaticVoid(new Object[]{checkRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
            checkRunnable = null;
        }
    }

    /**
     * The task is created lazily and reused for every post. Callers are start() and the task
     * itself, both holding the instance lock.
     */
    public void scheduleCheck() {
        if (checkRunnable == null) {
            checkRunnable = createCheckTask();
        }
        ReflectCall.invokeStaticVoid(new Object[]{1, checkRunnable, intervalMs}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    public void addListener(MemoryStatusListener listener) {
        // The contains check keeps a listener from being added twice. The copy-on-write list lets
        // notifyListeners iterate while listeners are added or removed.
        if (mListeners.contains(listener)) return;
        mListeners.add(listener);
    }

    public void removeListener(MemoryStatusListener listener) {
        mListeners.remove(listener);
    }

    // 内存状态 1~4，数值越大表示已用内存占比越高
    private void checkMemory() {
        // Used memory is total minus free heap, compared with maxMemory times each threshold from
        // the highest down, using strict greater-than. Example: with max 512 MB and used 450 MB,
        // 450 is not above 460.8 but is above 409.6, so the status is 3.
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        int newMemoryStatus;
        if (usedMemory > runtime.maxMemory() * criticalThreshold) {
            newMemoryStatus = 4;
        } else if (usedMemory > runtime.maxMemory() * lowThreshold) {
            newMemoryStatus = 3;
        } else if (usedMemory > runtime.maxMemory() * moderateThreshold) {
            newMemoryStatus = 2;
        } else {
            newMemoryStatus = 1;
        }
        RunLog.d(TAG, "checkMemory usedMemory: " + usedMemory + " , maxMemory: " + runtime.maxMemory() + " , usedPercent: " + ((usedMemory * 1.0f) / runtime.maxMemory() * 100) + "%"
                + " , newMemoryStatus: " + newMemoryStatus + " ,config threshold: " + moderateThreshold + ", " + lowThreshold + ", " + criticalThreshold);
        memoryStatus = newMemoryStatus;
    }

    /**
     * Listeners are called after every check, even when the status has not changed.
     */
    private void notifyListeners() {
        for (MemoryStatusListener listener : mListeners) {
            listener.onMemoryStatusChanged(memoryStatus);
        }
    }

    private Runnable createCheckTask() {
        return new Runnable() {
            @Override
            public void run() {
                checkMemory();
                notifyListeners();
                // A stop() during this run has dropped this task; it must not post itself again.
                synchronized (MemoryMonitorService.this) {
                    if (checkRunnable == this) {
                        scheduleCheck();
                    }
                }
            }
        };
    }


    private boolean isMonitorEnabled() {
        // The switch is on only when the config value is exactly 1. The default of 0 leaves
        // monitoring off.
        return AdContextHolder.getAdContext().getServerConfig().getInt("memory_monitor_enable", 0) == 1;
    }

    private long readInterval() {
        return AdContextHolder.getAdContext().getServerConfig().getLong("memory_monitor_interval", 10 * 1000);
    }

    private void updateThreshold() {
        // Any exception, such as a string with fewer than three parts, resets all three fractions
        // to the defaults. For "0.5,0.7", values[2] throws after 0.5 and 0.7 were set, and both
        // are reset to the defaults.
        String threshold = AdContextHolder.getAdContext().getServerConfig().getString("memory_monitor_threshold", "0.6,0.8,0.9");
        try {
            String values[] = StringUtils.split(threshold, ",");
            moderateThreshold = NumberUtils.parseFloat(values[0], 0.6f);
            lowThreshold = NumberUtils.parseFloat(values[1], 0.8f);
            criticalThreshold = NumberUtils.parseFloat(values[2], 0.9f);
            RunLog.d(TAG, "updateMemoryMonitorThreshold, mMemoryModerateThreshold: " + moderateThreshold + ", mMemoryLowThreshold: " + lowThreshold + ", mMemoryCriticalThreshold: " + criticalThreshold);
        } catch (Throwable e) {
            RunLog.e(TAG, "updateMemoryMonitorThreshold error", e);
            moderateThreshold = 0.6f;
            lowThreshold = 0.8f;
            criticalThreshold = 0.9f;
        }
    }

    public interface MemoryStatusListener {
        void onMemoryStatusChanged(int status);
    }

}
