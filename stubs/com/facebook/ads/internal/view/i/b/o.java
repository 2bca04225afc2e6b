// Stand-in for the ad SDK: a video event, taken by the subscriber p.
package com.facebook.ads.internal.view.i.b;

public class o extends com.facebook.ads.internal.o.d {
}
