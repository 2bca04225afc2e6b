/*
 * A Robolectric test that attaches the view under test to a video view with a shadow duration,
 * then posts events on the video's event bus. It reads the ProgressBar that is the view's first
 * child. Positions are set by seeking, and time passes only by idling the main looper, so each
 * expected progress matches a known amount of idled time.
 */
package com.facebook.ads.internal.view.i.c;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Looper;
import android.widget.ProgressBar;

import com.facebook.ads.internal.o.e;
import com.facebook.ads.internal.view.i.a_2;
import com.facebook.ads.internal.view.i.b.c;
import com.facebook.ads.internal.view.i.b.i;
import com.facebook.ads.internal.view.i.b.k;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class oTest {
    private a_2 video;
    private o bar;
    private ProgressBar progressBar;
    private e bus;

    @Before
    public void setUp() {
        video = new a_2(RuntimeEnvironment.getApplication());
        // With 12000 ms, a position of 3000 ms is a quarter of the video, 2500 on the 0 to 10000
        // scale that the expected values use.
        shadowOf(video).setDuration(12000);
        bar = new o(RuntimeEnvironment.getApplication());
        // The test assumes the ProgressBar is child 0 of the view.
        progressBar = (ProgressBar) bar.getChildAt(0);
        bar.a(video);
        bus = video.getEventBus();
    }

    private void at(int positionMillis) {
        video.seekTo(positionMillis);
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void progressEvents_tweenForwardAndResetSnapsToZero() {
        // After 300 ms the bar is expected past the seek point: 2708 matches about 3250 of 12000
        // ms, where 3000 ms alone gives 2500.
        at(3000);
        bus.a(new com.facebook.ads.internal.view.i.b.o());
        idle(300);
        assertEquals(2708, progressBar.getProgress());

        at(6000);
        bus.a(new k());
        idle(300);
        assertEquals(5208, progressBar.getProgress());

        // Ten idled milliseconds are enough for this event to bring the bar straight back to 0.
        bus.a(new c());
        idle(10);
        assertEquals(0, progressBar.getProgress());

        // Past 214 s of a ten-minute video, position x 10000 no longer fits in an int.
        shadowOf(video).setDuration(600000);
        at(300000);
        bus.a(new com.facebook.ads.internal.view.i.b.o());
        idle(300);
        // Half of 600000 ms gives 5000, and after 300 ms the bar is expected slightly ahead at
        // 5004.
        assertEquals(5004, progressBar.getProgress());
        at(400000);
        bus.a(new k());
        idle(300);
        // 400000 of 600000 ms is about 6667, and the bar is expected at 6670.
        assertEquals(6670, progressBar.getProgress());
    }

    @Test
    public void pauseEventStopsTheTweenAndOldPositionsDoNotMoveTheBar() {
        at(3000);
        bus.a(new com.facebook.ads.internal.view.i.b.o());
        // Posted straight after the first event, before any time passes, so the bar is expected to
        // sit exactly at 2500 after 300 ms.
        bus.a(new i());
        idle(300);
        assertEquals(2500, progressBar.getProgress());

        at(6000);
        bus.a(new k());
        idle(300);
        // Seeking back to 3000 and posting again must leave the bar at 5208, the value reached
        // from 6000, rather than moving it backwards.
        at(3000);
        bus.a(new k());
        idle(300);
        assertEquals(5208, progressBar.getProgress());
    }

    @Test
    public void detachedBarNoLongerFollows() {
        // Once detached with b, the same events leave the bar at its starting value of 0.
        bar.b(video);
        at(3000);
        bus.a(new com.facebook.ads.internal.view.i.b.o());
        idle(300);
        assertEquals(0, progressBar.getProgress());
    }

    @Test
    public void colourCanBeSet() {
        // The colour is expected on the ColorDrawable wrapped by the ScaleDrawable in the layer
        // that has the android.R.id.progress id.
        bar.setProgressBarColor(Color.RED);
        LayerDrawable layers = (LayerDrawable) progressBar.getProgressDrawable();
        ScaleDrawable progress = (ScaleDrawable) layers.findDrawableByLayerId(android.R.id.progress);
        assertEquals(Color.RED, ((ColorDrawable) progress.getDrawable()).getColor());
    }
}
