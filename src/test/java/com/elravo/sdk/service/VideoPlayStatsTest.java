package com.elravo.sdk.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elravo.sdk.TestSdk;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.util.SdkLocalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayStatsTest {

    /**
     * Makes the given connection type the active, connected network, which decides whether a play
     * is counted.
     */
    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void autoplayPerAdnDailyCountThresholdAndCleanup() throws Exception {
        TestSdk.init();
        // Autoplay is on only for adn 7 in video_slot, with a threshold of 2 counted plays.
        TestSdk.config("video_slot", "{\"nativevideo_autoplay\":{\"7\":1,\"autoplay_threshold\":2}}");
        // A count under an old day's key, which the cleanup must remove.
        SdkLocalStore.getInstance().increaseCount("noah_sdk_vp_video_slot_20000101");

        // old days' counts are cleared 30 s after the class loads
        assertEquals(0, VideoPlayStats.getVideoPlayCount("video_slot"));
        TestSdk.advance(30000);
        assertEquals(0, SdkLocalStore.getInstance().getCount("noah_sdk_vp_video_slot_20000101"));

        assertTrue(VideoPlayStats.isAutoPlayEnabled(new AdnInfo("video_slot", 7)));
        assertFalse(VideoPlayStats.isAutoPlayEnabled(new AdnInfo("video_slot", 8)));
        assertFalse(VideoPlayStats.isAutoPlayEnabled(new AdnInfo("other_slot", 7)));

        network(ConnectivityManager.TYPE_WIFI);
        VideoPlayStats.increaseVideoPlayCount("video_slot");
        network(ConnectivityManager.TYPE_MOBILE);
        VideoPlayStats.increaseVideoPlayCount("video_slot");
        VideoPlayStats.increaseVideoPlayCount("other_slot");
        // Only the play made on mobile is counted; the Wi-Fi play and the play in the unconfigured
        // other_slot leave the counts unchanged.
        assertEquals(1, VideoPlayStats.getVideoPlayCount("video_slot"));
        assertEquals(0, VideoPlayStats.getVideoPlayCount("other_slot"));
        // One counted play is below the threshold of 2; the next play reaches it and the condition
        // holds.
        assertFalse(VideoPlayStats.matchAutoPlayCondition(new AdnInfo("video_slot", 7)));

        VideoPlayStats.increaseVideoPlayCount("video_slot");
        assertTrue(VideoPlayStats.matchAutoPlayCondition(new AdnInfo("video_slot", 7)));
    }
}
