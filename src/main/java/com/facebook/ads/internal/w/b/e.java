/*
 * Counts whole seconds down on a Handler and tells a listener each remaining count, plus a single
 * completion. a() starts or resumes the count, and b() pauses it by clearing running and dropping
 * pending ticks. c(), d() and e() report the running state, whether the count is at or below zero,
 * and the seconds left. A paused count resumes where it stopped.
 */
package com.facebook.ads.internal.w.b;

import android.os.Handler;
import android.support.annotation.VisibleForTesting;

public class e {
    private final a listener;
    private final Handler handler;
    private int secondsLeft;
    private boolean running = false;
    private boolean finishReported;

    public interface a {
        void a();

        void a(int i);
    }

    public e(int secondsToCount, a listener) {
        this(secondsToCount, listener, new Handler());
    }

    @VisibleForTesting
    e(int secondsToCount, a listener, Handler handler) {
        this.secondsLeft = secondsToCount;
        this.listener = listener;
        this.handler = handler;
    }

    public boolean a() {
        // A counter that is already at zero, for example one built with 0 seconds, reports
        // completion here if it has not been reported.
        if (d() && !this.finishReported) {
            this.listener.a();
        }
        // A finished or already running counter is not started again, so only one tick chain is
        // ever live.
        if (d() || c()) {
            return false;
        }
        this.running = true;
        // Reports the current count at once. Starting from 3, the listener gets 3, then 2, 1 and
        // 0, one second apart, with completion right after 0.
        this.listener.a(this.secondsLeft);
        // Counts down once per second while running
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (e.this.c()) {
                    e.this.secondsLeft--;
                    e.this.listener.a(e.this.secondsLeft);
                    // finishReported makes completion fire only once.
                    if (e.this.secondsLeft == 0 && !e.this.finishReported) {
                        e.this.finishReported = true;
                        e.this.listener.a();
                        e.this.running = false;
                    }
                    // Reposts even at zero. The next tick stops because running was cleared.
                    e.this.handler.postDelayed(this, 1000L);
                }
            }
        }, 1000L);
        return true;
    }

    public boolean b() {
        if (!c()) {
            return false;
        }
        this.running = false;
        // Drops the pending tick, so a quick restart does not run two chains.
        this.handler.removeCallbacksAndMessages(null);
        return true;
    }

    public boolean c() {
        return this.running;
    }

    public boolean d() {
        return this.secondsLeft <= 0;
    }

    public int e() {
        return this.secondsLeft;
    }
}
