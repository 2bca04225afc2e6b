// Stand-in for the ad SDK: the subscriber to c events.
package com.facebook.ads.internal.view.i.b;

import com.facebook.ads.internal.o.f;

public abstract class d extends f<c> {
    @Override
    public Class<c> a() {
        return c.class;
    }
}
