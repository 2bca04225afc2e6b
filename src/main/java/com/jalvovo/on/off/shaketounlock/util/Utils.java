/*
 * Stateless helpers. One folds several runtime-permission checks into a single granted or denied
 * code. The other opens the app's store listing through a market: URI.
 */
package com.jalvovo.on.off.shaketounlock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

public class Utils {

    // Returns PERMISSION_GRANTED (0) only when every permission given is held.
    public static int checkPermission(String[] permissions, Context context) {
        // An empty array skips the loop and yields PERMISSION_GRANTED. The first permission not
        // held returns PERMISSION_DENIED without checking the rest.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    // Opens this app's page in the store.
    public static void rateApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
