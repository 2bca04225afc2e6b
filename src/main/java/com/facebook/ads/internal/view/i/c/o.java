/*
 * Shows video playback progress as a thin horizontal bar in one colour, with progress kept on a 0
 * to 10000 scale. a(a_2) hands four handlers to an ad view's event bus, and b(a_2) passes them
 * back. Two handlers animate the bar forward from the player's position, one cancels any running
 * animation, and one snaps the bar to zero. The counter c holds the last position animated from,
 * so the bar only moves forward between resets.
 */
package com.facebook.ads.internal.view.i.c;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.view.i.a_2;
import com.facebook.ads.internal.view.i.b.p;
import com.facebook.ads.internal.w.b.x;

import java.util.concurrent.atomic.AtomicInteger;

public class o extends RelativeLayout implements com.facebook.ads.internal.view.i.a.b {

  /**
   * Default bar height: six times x.b, truncated to an int.
   */
  private static final int a = (int)(x.b * 6);

  private ProgressBar d;
  @Nullable
  private a_2 e;
  private ObjectAnimator b;

  /**
   * Animates from the current position to 250 ms ahead, capped at the duration, only when the
   * position is past c and before the end. Example: duration 10000 and position 2500 give 2500 to
   * 2750 over 250 ms, while position 9900 gives 9900 to 10000 over 100 ms.
   */
  private com.facebook.ads.internal.o.f f = new p() {
    @Override
    public void a(com.facebook.ads.internal.view.i.b.o event) {
      if (o.this.e == null) {
        return;
      }

      int duration = o.this.e.getDuration();
      int currentPosition = o.this.e.getCurrentPositionInMillis();
      o.this.b();

      if (o.this.c.get() < currentPosition
              && duration > currentPosition) {
        // Multiplying as long keeps position times 10000 from overflowing int past about 214
        // seconds.
        int progressFrom = (int) (currentPosition * 10000L / duration);
        int progressTo = (int) ((Math.min(currentPosition + 250, duration)) * 10000L / duration);
        o.this.b = ObjectAnimator.ofInt(o.this.d, "progress", progressFrom, progressTo);
        o.this.b.setDuration(Math.min(250, duration - currentPosition));
        o.this.b.setInterpolator(new LinearInterpolator());
        o.this.b.start();
        o.this.c.set(currentPosition);
      }
    }
  };

  private com.facebook.ads.internal.o.f g = new com.facebook.ads.internal.view.i.b.j() {
    @Override
    public void a(com.facebook.ads.internal.view.i.b.i event) {
      o.this.b();
    }
  };

  /**
   * Same forward animation as f, for a different event type.
   */
  private com.facebook.ads.internal.o.f h = new com.facebook.ads.internal.view.i.b.l() {
    @Override
    public void a(com.facebook.ads.internal.view.i.b.k event) {
      if (o.this.e == null) {
        return;
      }

      int duration = o.this.e.getDuration();
      int currentPosition = o.this.e.getCurrentPositionInMillis();
      o.this.b();

      if (o.this.c.get() < currentPosition
              && duration > currentPosition) {
        int progressFrom = (int) (currentPosition * 10000L / duration);
        int progressTo = (int) ((Math.min(currentPosition + 250, duration)) * 10000L / duration);
        o.this.b = ObjectAnimator.ofInt(o.this.d, "progress", progressFrom, progressTo);
        o.this.b.setDuration(Math.min(250, duration - currentPosition));
        o.this.b.setInterpolator(new LinearInterpolator());
        o.this.b.start();
        o.this.c.set(currentPosition);
      }
    }
  };

  private com.facebook.ads.internal.o.f i = new com.facebook.ads.internal.view.i.b.d() {
    @Override
    public void a(com.facebook.ads.internal.view.i.b.c event) {
      if (o.this.e == null) {
        return;
      }

      // Reset the bar to zero
      o.this.b();
      // A zero-length animation to 0 sets the bar at once, and c becomes 0, so any later position
      // above 0 animates again.
      o.this.b = ObjectAnimator.ofInt(o.this.d, "progress", 0, 0);
      o.this.b.setDuration(0);
      o.this.b.setInterpolator(new LinearInterpolator());
      o.this.b.start();
      o.this.c.set(0);
    }
  };

  /**
   * Starts at -1, so even a first position of 0 passes the check.
   */
  private AtomicInteger c = new AtomicInteger(-1);

  public o(final Context context) {
    this(context, a, Color.rgb(64, 128, 255));
  }

  public o(final Context context, int height, int color) {
    super(context);

    d = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    LayoutParams progressBarParams = new LayoutParams(
        LayoutParams.MATCH_PARENT,
        height);
    d.setLayoutParams(progressBarParams);
    // Must come after d is created, because the colour goes on d's drawable.
    setProgressBarColor(color);
    d.setMax(10000);
    addView(d);
  }

  /**
   * Cancels and detaches any running animator, so a new one never competes with it for the
   * progress property.
   */
  private void b() {
    if (b != null) {
      b.cancel();
      b.setTarget(null);
      b = null;
      d.clearAnimation();
    }
  }

  public void a() {
    b();
    d = null;
    e = null;
  }

  @Override
  public void a(a_2 adView) {
    this.e = adView;
    adView.getEventBus().a(
        g,
        h,
        f,
        i);
  }

  @Override
  public void b(a_2 adView) {
    // The view is dropped afterwards, so the position handlers return early from then on.
    adView.getEventBus().b(
        f,
        h,
        g,
        i);
    this.e = null;
  }

  /**
   * Sets the progress bar's color.
   * @param color the progress bar's color.
   */
  public void setProgressBarColor(int color) {
    Drawable background = new ColorDrawable(Color.TRANSPARENT);
    Drawable secondaryProgress = new ColorDrawable(Color.TRANSPARENT);
    // Horizontal scale 1 and vertical -1 let the bar's level stretch only the width, from the
    // start edge.
    Drawable progress = new ScaleDrawable(
        new ColorDrawable(color),
        Gravity.START,
        1,
        -1);

    Drawable[] progressBarDrawables = {background, secondaryProgress, progress};
    LayerDrawable layerDrawable = new LayerDrawable(progressBarDrawables);
    // These ids tell ProgressBar which layer to scale as progress; the other two stay transparent.
    layerDrawable.setId(0, android.R.id.background);
    layerDrawable.setId(1, android.R.id.secondaryProgress);
    layerDrawable.setId(2, android.R.id.progress);
    d.setProgressDrawable(layerDrawable);
  }
}
