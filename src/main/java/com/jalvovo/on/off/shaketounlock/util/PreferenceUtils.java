package com.jalvovo.on.off.shaketounlock.util;

import android.content.Context;
import android.preference.PreferenceManager;

// Class to handle change of values to SharedPreferences.
public class PreferenceUtils {

    /**
     * These strings are the stored keys. Renaming one makes earlier saved values read back as
     * their defaults.
     */
    private static final String SERVICE_STATE = "SERVICE_STATE";
    private static final String SHAKE_ON_OFF = "SHAKE_ON_OFF";
    private static final String SWIPE_ON_OFF = "SWIPE_ON_OFF";
    private static final String VIBRATE = "VIBRATE";
    private static final String VIBRATE_STRENGTH = "VIBRATE_STRENGTH";
    private static final String SWIPE_DURATION = "SWIPE_DURATION";


    // Method to set value to service state.
    public static void setServiceState(boolean enabled, Context context) {
        // apply() writes to disk in the background, but the new value can be read right away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SERVICE_STATE, enabled).apply();
    }

    // Method to get value of service state.
    public static boolean serviceEnabled(Context context) {
        // The service defaults to off until it is enabled. Shake, swipe and vibrate below default
        // to on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SERVICE_STATE, false);
    }

    // Method to set value of shakeOnOff state.
    public static void setShakeOnOff(boolean enabled, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHAKE_ON_OFF, enabled).apply();
    }

    // Method to get value of shakeOnOff state.
    public static boolean hasShakeToLockUnlock(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHAKE_ON_OFF, true);
    }

    // Method to set value of swipe.
    public static void setSwipeLockUnlock(boolean enabled, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SWIPE_ON_OFF, enabled).apply();
    }

    // Method to get value of swipe.
    public static boolean hasSwipeLockUnlock(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SWIPE_ON_OFF, true);
    }

    // Method to set value of vibrate state.
    public static void setVibrateEnabled(boolean enabled, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(VIBRATE, enabled).apply();
    }

    // Method to get value of vibrate state.
    public static boolean hasVibrateEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(VIBRATE, true);
    }

    // Method to set value of vibration strength.
    public static void setVibrateStrength(long vibrateStrength, Context context) {
        // The key holds a long, and the getter reads it with getLong. Writing it with another type
        // would make reads throw ClassCastException. There is no range check, so zero or negative
        // values are stored as given.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(VIBRATE_STRENGTH, vibrateStrength).apply();
    }

    // Method to get value of vibrate strength.
    public static long getVibrateStrength(Context context) {
        // 50 is returned until a strength has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(VIBRATE_STRENGTH, 50);
    }

    // Method to set value of duration of swipe.
    public static void setSwipeDuration(long swipeDuration, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(SWIPE_DURATION, swipeDuration).apply();
    }

    // Method to get value of duration of swipe.
    public static long getSwipeDuration(Context context) {
        // 2000 is returned until a duration has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(SWIPE_DURATION, 2000);
    }
}
