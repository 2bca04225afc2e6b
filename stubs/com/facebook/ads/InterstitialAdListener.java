// Stand-in for the ad SDK's full-screen ad listener.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(InterstitialAd ad);
}
