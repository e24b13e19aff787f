package com.elravo.sdk.service;

import com.elravo.sdk.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdListenTimerTest {

    @Test
    public void firesAfterSlotSecondsRestartReplacesStopCancels() throws Exception {
        TestSdk.init();
        TestSdk.config("timer_slot", "{\"noah_listen_adtime\":2}");
        AtomicInteger fired = new AtomicInteger();
        AdListenTimer timer = new AdListenTimer("timer_slot", fired::incrementAndGet);

        timer.start();
        TestSdk.advance(1000);
        // Restarting at 1 s moves the deadline from 2 s to 3 s; the first schedule never fires.
        timer.start();
        TestSdk.advance(1500);
        assertEquals(0, fired.get());
        TestSdk.advance(500);
        assertEquals(1, fired.get());

        timer.start();
        // A stop right after a start cancels it.
        timer.stop();
        TestSdk.advance(3000);
        assertEquals(1, fired.get());
    }
}
