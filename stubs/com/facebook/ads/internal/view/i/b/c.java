// Stand-in for the ad SDK: a video event, taken by the subscriber d.
package com.facebook.ads.internal.view.i.b;

public class c extends com.facebook.ads.internal.o.d {
}
