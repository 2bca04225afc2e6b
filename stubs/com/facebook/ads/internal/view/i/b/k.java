// Stand-in for the ad SDK: a video event, taken by the subscriber l.
package com.facebook.ads.internal.view.i.b;

public class k extends com.facebook.ads.internal.o.d {
}
