/*
 * Static helpers over the Facebook Audience Network SDK. One adds a banner AdView to a given
 * layout and starts loading it. The other loads an interstitial and shows it from its load
 * callback. Neither keeps a reference to the ad it creates.
 */
package com.jalvovo.on.off.shaketounlock.util;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class Ads {
    private static final String BANNER_PLACEMENT_ID = "banner";
    private static final String FULL_SCREEN_PLACEMENT_ID = "full_screen";

    // Puts a banner into the layout and loads it.
    public static void loadBannerAds(Activity activity, RelativeLayout layout) {
        AdView adView = new AdView(activity, BANNER_PLACEMENT_ID);
        // The view is added before loading starts, so the layout gains its child at once;
        // MainActivityTest counts one child in the banner layout right after launch.
        layout.addView(adView);
        adView.loadAd();
    }

    // Loads a full-screen ad and shows it once it has loaded.
    public static void loadFullScreenAds(Activity activity) {
        InterstitialAd interstitialAd = new InterstitialAd(activity, FULL_SCREEN_PLACEMENT_ID);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Showing happens only from this callback, so an ad that never loads is never
                // shown and nothing else is done.
                ad.show();
            }
        });
        interstitialAd.loadAd();
    }
}
