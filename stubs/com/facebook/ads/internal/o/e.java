// Stand-in for the ad SDK's event bus: a(f...) registers, b(f...) unregisters, and a(d) hands an
// event to every subscriber registered for its type.
package com.facebook.ads.internal.o;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class e {
    private final Map<Class<?>, List<f>> subscribers = new HashMap<>();

    public void a(f... fs) {
        for (f subscriber : fs) {
            List<f> list = subscribers.get(subscriber.a());
            if (list == null) {
                list = new ArrayList<>();
                subscribers.put(subscriber.a(), list);
            }
            list.add(subscriber);
        }
    }

    public void b(f... fs) {
        for (f subscriber : fs) {
            List<f> list = subscribers.get(subscriber.a());
            if (list != null) {
                list.remove(subscriber);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void a(d event) {
        List<f> list = subscribers.get(event.getClass());
        if (list != null) {
            for (f subscriber : new ArrayList<>(list)) {
                subscriber.a(event);
            }
        }
    }
}
