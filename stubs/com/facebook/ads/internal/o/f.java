// Stand-in for the ad SDK: a subscriber that names the event type it takes.
package com.facebook.ads.internal.o;

public abstract class f<T extends d> {

    public abstract Class<T> a();

    public abstract void a(T event);
}
