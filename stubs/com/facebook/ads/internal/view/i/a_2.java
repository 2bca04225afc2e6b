// Stand-in for the ad SDK's video view: a VideoView with an event bus.
package com.facebook.ads.internal.view.i;

import android.content.Context;
import android.widget.VideoView;

import com.facebook.ads.internal.o.e;

public class a_2 extends VideoView {
    private final e eventBus = new e();

    public a_2(Context context) {
        super(context);
    }

    public int getCurrentPositionInMillis() {
        return getCurrentPosition();
    }

    public e getEventBus() {
        return eventBus;
    }
}
