package com.elravo.sdk.service;

import com.elravo.sdk.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MemoryMonitorServiceTest {

    @Test
    public void ticksFollowSwitchThresholdsAndAppState() throws Exception {
        TestSdk.init();
        // With thresholds 2,2,2 a tick reports 1; with 0,0,0 it reports 4.
        TestSdk.config(null, "{\"memory_monitor_enable\":0,\"memory_monitor_interval\":1000,\"memory_monitor_threshold\":\"2,2,2\"}");
        MemoryMonitorService service = MemoryMonitorService.getInstance();
        List<Integer> statuses = new ArrayList<>();
        MemoryMonitorService.MemoryStatusListener listener = statuses::add;
        service.addListener(listener);
        try {
            // The service is a shared instance, so stop any monitor left running before starting.
            service.stop();
            service.start();
            // With the switch off, no tick runs.
            TestSdk.advance(1000);
            assertEquals(Arrays.asList(), statuses);

            // turning the switch on resumes the start asked for while it was off
            TestSdk.config(null, "{\"memory_monitor_enable\":1}");
            TestSdk.advance(1000);
            assertEquals(Arrays.asList(1), statuses);

            TestSdk.config(null, "{\"memory_monitor_threshold\":\"0,0,0\"}");
            TestSdk.advance(1000);
            assertEquals(Arrays.asList(1, 4), statuses);

            TestSdk.APP_STATE.listener.onForegroundStateChanged(false);
            // In the background, no ticks are reported.
            TestSdk.advance(3000);
            assertEquals(Arrays.asList(1, 4), statuses);

            TestSdk.APP_STATE.listener.onForegroundStateChanged(true);
            TestSdk.advance(1000);
            // Coming back to the foreground resumes the ticks.
            assertEquals(Arrays.asList(1, 4, 4), statuses);

            // the switch off and on again resumes the running monitor
            TestSdk.config(null, "{\"memory_monitor_enable\":0}");
            TestSdk.advance(1000);
            TestSdk.config(null, "{\"memory_monitor_enable\":1}");
            TestSdk.advance(1000);
            assertEquals(Arrays.asList(1, 4, 4, 4), statuses);

            // After stop, no tick follows.
            service.stop();
            TestSdk.advance(3000);
            assertEquals(Arrays.asList(1, 4, 4, 4), statuses);

            // a stop inside a running check ends the ticks
            MemoryMonitorService.MemoryStatusListener stopper = status -> service.stop();
            service.addListener(stopper);
            service.start();
            for (int i = 0; i < 3; i++) {
                TestSdk.advance(1000);
            }
            service.removeListener(stopper);
            // Three seconds passed but only one tick was added, since the stopper ended the
            // monitor on its first tick.
            assertEquals(Arrays.asList(1, 4, 4, 4, 4), statuses);

            // in the background, turning the switch on does not resume a requested start
            TestSdk.APP_STATE.listener.onForegroundStateChanged(false);
            TestSdk.config(null, "{\"memory_monitor_enable\":0}");
            service.start();
            TestSdk.config(null, "{\"memory_monitor_enable\":1}");
            TestSdk.advance(3000);
            // The switch turned on in the background gives no tick within 3 s.
            assertEquals(Arrays.asList(1, 4, 4, 4, 4), statuses);
        } finally {
            // Reset the shared service, app state and switch so later tests start from off.
            service.stop();
            TestSdk.APP_STATE.listener.onForegroundStateChanged(true);
            service.removeListener(listener);
            TestSdk.config(null, "{\"memory_monitor_enable\":0}");
        }
    }
}
