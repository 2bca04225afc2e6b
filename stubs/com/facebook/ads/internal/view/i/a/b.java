// Stand-in for the ad SDK: a plug-in of the video view a_2, attached with a and detached with b.
package com.facebook.ads.internal.view.i.a;

import com.facebook.ads.internal.view.i.a_2;

public interface b {
    void a(a_2 adView);

    void b(a_2 adView);
}
