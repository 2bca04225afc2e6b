// Stand-in for the ad SDK: the subscriber to i events.
package com.facebook.ads.internal.view.i.b;

import com.facebook.ads.internal.o.f;

public abstract class j extends f<i> {
    @Override
    public Class<i> a() {
        return i.class;
    }
}
