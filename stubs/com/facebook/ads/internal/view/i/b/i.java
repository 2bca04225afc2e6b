// Stand-in for the ad SDK: a video event, taken by the subscriber j.
package com.facebook.ads.internal.view.i.b;

public class i extends com.facebook.ads.internal.o.d {
}
