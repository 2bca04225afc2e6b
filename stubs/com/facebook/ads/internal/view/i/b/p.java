// Stand-in for the ad SDK: the subscriber to o events.
package com.facebook.ads.internal.view.i.b;

import com.facebook.ads.internal.o.f;

public abstract class p extends f<o> {
    @Override
    public Class<o> a() {
        return o.class;
    }
}
