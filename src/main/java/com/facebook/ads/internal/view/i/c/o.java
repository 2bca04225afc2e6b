/*
 * Shows a thin, full-width, horizontal progress bar that follows the playback of an attached video
 * view. a(a_2) stores the view and registers four handlers on its event bus, and b(a_2) removes
 * them. Two of the handlers read the view's duration and position and tween the bar toward where
 * playback will be 250 ms later. A third only stops the running tween, and the fourth resets the
 * bar to zero. All of them share progressAnimator and lastPosition, and progress is kept on a 0 to
 * 10000 scale.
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
   * The bar's height in pixels is six times x.b, with the fraction truncated by the int cast.
   */
  private static final int DEFAULT_HEIGHT = (int)(x.b * 6);

  private ProgressBar progressBar;
  @Nullable
  private a_2 videoView;
  /**
   * Holds the tween that is running, or null. Each new tween is created only after stopAnimation()
   * has cancelled the previous one.
   */
  private ObjectAnimator progressAnimator;

  private com.facebook.ads.internal.o.f f = new p() {
    @Override
    public void a(com.facebook.ads.internal.view.i.b.o event) {
      if (o.this.videoView == null) {
        return;
      }

      int duration = o.this.videoView.getDuration();
      int currentPosition = o.this.videoView.getCurrentPositionInMillis();
      o.this.stopAnimation();

      // Animates only forward and before the end. At or below lastPosition, or at or past duration,
      // the bar stays where stopAnimation() left it. Requiring duration > currentPosition also
      // keeps duration above zero for the divisions.
      if (o.this.lastPosition.get() < currentPosition
              && duration > currentPosition) {
        // Position becomes a fraction of the 10000 max. The long multiply keeps a long video from
        // overflowing int; for example, 300000 ms times 10000 is past the int limit. With duration
        // 10000 and position 2500, the tween runs from 2500 to 2750 over 250 ms. At position 9900,
        // progressTo is capped at 10000 and the tween lasts 100 ms.
        int progressFrom = (int) (currentPosition * 10000L / duration);
        int progressTo = (int) ((Math.min(currentPosition + 250, duration)) * 10000L / duration);
        o.this.progressAnimator =
            ObjectAnimator.ofInt(o.this.progressBar, "progress", progressFrom, progressTo);
        o.this.progressAnimator.setDuration(Math.min(250, duration - currentPosition));
        o.this.progressAnimator.setInterpolator(new LinearInterpolator());
        o.this.progressAnimator.start();
        o.this.lastPosition.set(currentPosition);
      }
    }
  };

  private com.facebook.ads.internal.o.f g = new com.facebook.ads.internal.view.i.b.j() {
    @Override
    public void a(com.facebook.ads.internal.view.i.b.i event) {
      o.this.stopAnimation();
    }
  };

  private com.facebook.ads.internal.o.f h = new com.facebook.ads.internal.view.i.b.l() {
    @Override
    public void a(com.facebook.ads.internal.view.i.b.k event) {
      if (o.this.videoView == null) {
        return;
      }

      int duration = o.this.videoView.getDuration();
      int currentPosition = o.this.videoView.getCurrentPositionInMillis();
      o.this.stopAnimation();

      // Uses the same forward-only, before-the-end check and the same 250 ms look-ahead as handler
      // f.
      if (o.this.lastPosition.get() < currentPosition
              && duration > currentPosition) {
        int progressFrom = (int) (currentPosition * 10000L / duration);
        int progressTo = (int) ((Math.min(currentPosition + 250, duration)) * 10000L / duration);
        o.this.progressAnimator =
            ObjectAnimator.ofInt(o.this.progressBar, "progress", progressFrom, progressTo);
        o.this.progressAnimator.setDuration(Math.min(250, duration - currentPosition));
        o.this.progressAnimator.setInterpolator(new LinearInterpolator());
        o.this.progressAnimator.start();
        o.this.lastPosition.set(currentPosition);
      }
    }
  };

  private com.facebook.ads.internal.o.f i = new com.facebook.ads.internal.view.i.b.d() {
    @Override
    public void a(com.facebook.ads.internal.view.i.b.c event) {
      if (o.this.videoView == null) {
        return;
      }

      // Reset the bar to zero
      o.this.stopAnimation();
      // A 0→0 tween of no length empties the bar; lastPosition is 0, so the next event at a later
      // position animates again.
      o.this.progressAnimator = ObjectAnimator.ofInt(o.this.progressBar, "progress", 0, 0);
      o.this.progressAnimator.setDuration(0);
      o.this.progressAnimator.setInterpolator(new LinearInterpolator());
      o.this.progressAnimator.start();
      o.this.lastPosition.set(0);
    }
  };

  /**
   * Starts at -1, so the first event at position 0 still passes the lastPosition < currentPosition
   * check.
   */
  private AtomicInteger lastPosition = new AtomicInteger(-1);

  public o(final Context context) {
    this(context, DEFAULT_HEIGHT, Color.rgb(64, 128, 255));
  }

  public o(final Context context, int height, int color) {
    super(context);

    // The horizontal style gives a determinate bar whose progress value drives how much of the bar
    // is drawn.
    progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    LayoutParams progressBarParams = new LayoutParams(
        LayoutParams.MATCH_PARENT,
        height);
    progressBar.setLayoutParams(progressBarParams);
    // This must run after progressBar is assigned, because it sets the bar's drawable.
    setProgressBarColor(color);
    // Matches the 10000 scale that the handlers use for progressFrom and progressTo.
    progressBar.setMax(10000);
    addView(progressBar);
  }

  /**
   * Cancels the tween and detaches it from the bar. Nulling the field turns repeated calls into
   * no-ops.
   */
  private void stopAnimation() {
    if (progressAnimator != null) {
      progressAnimator.cancel();
      progressAnimator.setTarget(null);
      progressAnimator = null;
      progressBar.clearAnimation();
    }
  }

  /**
   * Drops the bar and view. After this, setProgressBarColor and the listeners' animations would
   * hit a null progressBar.
   */
  public void a() {
    stopAnimation();
    progressBar = null;
    videoView = null;
  }

  @Override
  public void a(a_2 adView) {
    this.videoView = adView;
    adView.getEventBus().a(
        g,
        h,
        f,
        i);
  }

  @Override
  public void b(a_2 adView) {
    // Removes the four handlers that a(a_2) registered. Any handler that still runs afterward sees
    // a null videoView and returns early.
    adView.getEventBus().b(
        f,
        h,
        g,
        i);
    this.videoView = null;
  }

  /**
   * Sets the progress bar's color.
   * @param color the progress bar's color.
   */
  public void setProgressBarColor(int color) {
    Drawable background = new ColorDrawable(Color.TRANSPARENT);
    Drawable secondaryProgress = new ColorDrawable(Color.TRANSPARENT);
    // ProgressBar sets this layer's level from progress, and the ScaleDrawable widens its fill
    // from the start edge in proportion to that level. A height scale of -1 leaves the height
    // unscaled.
    Drawable progress = new ScaleDrawable(
        new ColorDrawable(color),
        Gravity.START,
        1,
        -1);

    Drawable[] progressBarDrawables = {background, secondaryProgress, progress};
    LayerDrawable layerDrawable = new LayerDrawable(progressBarDrawables);
    // ProgressBar finds the background, secondary and progress layers by these ids. The two
    // transparent layers leave only the filled part visible.
    layerDrawable.setId(0, android.R.id.background);
    layerDrawable.setId(1, android.R.id.secondaryProgress);
    layerDrawable.setId(2, android.R.id.progress);
    progressBar.setProgressDrawable(layerDrawable);
  }
}
