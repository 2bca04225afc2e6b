// Stand-in for the ad SDK: b is the display's density.
package com.facebook.ads.internal.w.b;

import android.content.res.Resources;

public class x {
    public static final float b = Resources.getSystem().getDisplayMetrics().density;
}
