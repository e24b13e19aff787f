package com.elravo.adn.huichuan.utils;

import android.app.Activity;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.elravo.adn.huichuan.view.interstital.LightingAnimationView;
import com.elravo.sdk.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnimationTextUtilTest {

    @Test
    public void textUtilParsesHighlightsMarqueesAndGunzips() throws Exception {
        TestSdk.init();
        assertEquals(1, TextUtil.toJsonObject("{\"a\":1}").optInt("a"));
        // Malformed JSON gives null rather than throwing.
        assertNull(TextUtil.toJsonObject("{bad"));

        // Only the first "100" is highlighted: one span, starting at index 4.
        SpannableString text = TextUtil.highlightKeyword("get 100 coins, 100", "100");
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(4, text.getSpanStart(spans[0]));
        assertEquals(0xFFF44336, spans[0].getForegroundColor());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("payload".getBytes());
        }
        assertArrayEquals("payload".getBytes(), TextUtil.gunzip(bytes.toByteArray()));
        // Input that is not gzip returns null.
        assertNull(TextUtil.gunzip("plain".getBytes()));

        TextView view = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
        TextUtil.setMarquee(view);
        assertEquals(TextUtils.TruncateAt.MARQUEE, view.getEllipsize());
        assertTrue(view.isSelected());
    }

    @Test
    public void animationsBounceShakeAndLightAfterLayout() {
        TestSdk.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, so the anonymous subclass can flip the flag.
        final boolean[] lit = {false};
        LightingAnimationView light = new LightingAnimationView(activity) {
            @Override
            public void startLighting() {
                lit[0] = true;
                super.startLighting();
            }
        };
        light.setVisibility(View.GONE);
        AnimationUtil.showLightingAnimation(activity, light);
        assertEquals(View.VISIBLE, light.getVisibility());
        // The view becomes visible at once, but lighting waits until it is attached and laid out.
        assertFalse(lit[0]);
        activity.setContentView(light);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lit[0]);

        View view = new View(activity);
        AnimationUtil.startBounceAnimation(view);
        assertEquals(1000, ((AnimationSet) view.getAnimation()).getAnimations().get(0).getDuration());
        // The whole rotate set runs 480 ms at this angle.
        assertEquals(480, AnimationUtil.createRotateAnimatorSet(view, 8f).getTotalDuration());
    }

    @Test
    public void shakeRocksWhileOnScreenAndStopsOnceItCloses() {
        TestSdk.init();
        // frames come at the clock's pace
        ShadowChoreographer.setPaused(true);
        // 16 ms frames match the loop step, so each idleFor advances exactly one frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        View view = new View(screen.get());
        screen.get().setContentView(view);
        AnimationUtil.startShakeAnimation(view);
        assertEquals(1100, view.getAnimation().getDuration());
        float firstCycle = 0;
        float afterClose = 0;
        // 6 s in 16 ms steps, with the screen closed at 2.4 s. Rotation before 2 s shows the shake
        // running; after 4 s it must be zero.
        for (int t = 0; t < 6000; t += 16) {
            if (t == 2400) {
                screen.pause().stop().destroy();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (t < 2000) {
                firstCycle = Math.max(firstCycle, Math.abs(view.getRotation()));
            } else if (t > 4000) {
                afterClose = Math.max(afterClose, Math.abs(view.getRotation()));
            }
        }
        // A peak above 4 degrees shows the view really rocked.
        assertTrue(firstCycle > 4);
        assertEquals(0f, afterClose, 0f);
    }
}
