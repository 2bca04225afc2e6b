/*
 * Counts down whole seconds on a Handler, reporting each remaining count to the listener's a(int)
 * and calling a() on reaching zero; b() pauses and keeps the count, so a() resumes from it.
 */
package com.facebook.ads.internal.w.b;

import android.os.Handler;
import android.support.annotation.VisibleForTesting;

public class e {
    private final a b;
    private final Handler a;
    private int c;
    private boolean d = false;
    private boolean e_3;

    public interface a {
        void a();

        void a(int i);
    }

    public e(int secondsToCount, a listener) {
        this(secondsToCount, listener, new Handler());
    }

    @VisibleForTesting
    e(int secondsToCount, a listener, Handler handler) {
        this.c = secondsToCount;
        this.b = listener;
        this.a = handler;
    }

    public boolean a() {
        if (d() && !this.e_3) {
            this.b.a();
        }
        if (d() || c()) {
            return false;
        }
        // Reports the starting count at once, then once per second: starting at 3 gives 3, then 2,
        // 1 and 0 after one, two and three seconds, with a() at 0.
        this.d = true;
        this.b.a(this.c);
        // Counts down once per second while running
        this.a.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (e.this.c()) {
                    e.this.c--;
                    e.this.b.a(e.this.c);
                    if (e.this.c == 0 && !e.this.e_3) {
                        e.this.e_3 = true;
                        e.this.b.a();
                        // With d cleared, the next scheduled run does nothing, ending the chain.
                        e.this.d = false;
                    }
                    e.this.a.postDelayed(this, 1000L);
                }
            }
        }, 1000L);
        return true;
    }

    public boolean b() {
        if (!c()) {
            return false;
        }
        this.d = false;
        // Drops the pending tick, so a quick restart does not run two chains.
        this.a.removeCallbacksAndMessages(null);
        return true;
    }

    public boolean c() {
        return this.d;
    }

    public boolean d() {
        return this.c <= 0;
    }

    public int e() {
        return this.c;
    }
}
