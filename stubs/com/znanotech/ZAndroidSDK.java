// Stand-in for the outside ZAndroidSDK: it only logs each call.
package com.znanotech;

import android.app.Activity;
import android.util.Log;

public class ZAndroidSDK {
    private static final String TAG = "ZAndroidSDK";

    public static void init(Activity activity) {
        Log.d(TAG, "init " + activity.getLocalClassName());
    }

    public static void onPermissionGranted(Activity activity) {
        Log.d(TAG, "onPermissionGranted " + activity.getLocalClassName());
    }
}
