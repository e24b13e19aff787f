/*
 * Runs a one-shot countdown for one ad slot and calls the listener's onCountdownFinished when it
 * ends. start() first drops any earlier post of the shared runnable, then posts it through
 * ThreadManager.postDelayed, which is reached by reflection. stop() drops the pending post the
 * same way.
 */
package com.elravo.sdk.service;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.iso.ReflectCall;

/**
 * 倒计时结束后通知监听方，时长取自广告位配置
 */
public class AdListenTimer {

    private final String slotKey;
    private final TimeoutListener timeoutListener;

    public AdListenTimer(String slotKey, TimeoutListener timeoutListener) {
        this.slotKey = slotKey;
        this.timeoutListener = timeoutListener;
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            RunLog.i("sdk-native-lst", "service count down finish");
            timeoutListener.onCountdownFinished();
        }
    };

    public void start() {
        // Clearing any earlier post first means a second start() restarts the countdown rather
        // than leaving two callbacks queued for the same runnable.
        cancelPending();
        // The config value is in seconds, so the default of 30 becomes a 30000 ms delay.
        long delay = AdContextHolder.getAdContext().getServerConfig().getInt(this.slotKey, "noah_listen_adtime", 30) * 1000;
        ReflectCall.invokeStaticVoid(new Object[]{2, mRunnable, delay}, "com.elravo.common.ThreadManager", "postDelayed", "(ILjava/lang/Runnable;J)V");
    }

    public void cancelPending() {
        ReflectCall.invokeStaticVoid(new Object[]{mRunnable}, "com.elravo.common.ThreadManager", "removeRunnable", "(Ljava/lang/Runnable;)V");
    }

    public void stop() {
        cancelPending();
    }


    public interface TimeoutListener {

        void onCountdownFinished();
    }
}
