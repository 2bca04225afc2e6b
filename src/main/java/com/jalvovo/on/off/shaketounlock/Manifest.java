/*
 * Holds the app's custom permission name as a string constant.
 */
package com.jalvovo.on.off.shaketounlock;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalvovo.on.off.shaketounlock.permission.C2D_MESSAGE";
    }
}
