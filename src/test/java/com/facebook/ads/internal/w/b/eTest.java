/*
 * A Robolectric test of a countdown built to start at 3. The callback appends each reported
 * number, and then "done", to a shared list, so list order shows the order of calls. Time passes
 * only by idling the main looper, so each tick is deterministic. The expected behaviour: starting
 * reports the current number at once, then one number per second. Each call of a() or b() returns
 * whether it changed the running state.
 */
package com.facebook.ads.internal.w.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class eTest {
    private final List<String> reports = new ArrayList<>();
    /**
     * The one-argument a(int) receives each number and the no-argument a() receives completion;
     * both write to the same list.
     */
    private final e countdown = new e(3, new e.a() {
        @Override
        public void a() {
            reports.add("done");
        }

        @Override
        public void a(int i) {
            reports.add(String.valueOf(i));
        }
    });

    private void seconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countsDownEverySecondThenCompletesOnce() {
        // Starting returns true and reports 3 at once, before any time passes.
        assertTrue(countdown.a());
        assertEquals("[3]", reports.toString());
        seconds(1);
        assertEquals("[3, 2]", reports.toString());
        // Five more seconds is more than the two remaining ticks need, yet "done" appears once and
        // nothing follows it.
        seconds(5);
        assertEquals("[3, 2, 1, 0, done]", reports.toString());
        // Starting after completion returns false and reports nothing.
        assertFalse(countdown.a());
        assertEquals("[3, 2, 1, 0, done]", reports.toString());
    }

    @Test
    public void pausedCountdownStopsAndGoesOnWhenStartedAgain() {
        countdown.a();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Paused and started again before the first tick: the old tick must not count as well.
        assertTrue(countdown.b());
        assertTrue(countdown.a());
        seconds(1);
        // Restarting reports 3 again, and the next number comes one second after the restart, not
        // from the tick pending before the pause.
        assertEquals("[3, 3, 2]", reports.toString());
        assertTrue(countdown.b());
        seconds(3);
        assertEquals("[3, 3, 2]", reports.toString());
        // A second pause in a row returns false.
        assertFalse(countdown.b());

        assertTrue(countdown.a());
        // Starting while already running returns false and adds no report.
        assertFalse(countdown.a());
        seconds(1);
        assertEquals("[3, 3, 2, 2, 1]", reports.toString());
    }
}
