// Stand-in for the ad SDK: the base of the events that an event bus e hands on.
package com.facebook.ads.internal.o;

public abstract class d {
}
