// Stand-in for the ad SDK: the subscriber to k events.
package com.facebook.ads.internal.view.i.b;

import com.facebook.ads.internal.o.f;

public abstract class l extends f<k> {
    @Override
    public Class<k> a() {
        return k.class;
    }
}
