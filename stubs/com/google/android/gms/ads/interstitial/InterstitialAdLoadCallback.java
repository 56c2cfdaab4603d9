// Stand-in for the ads SDK's InterstitialAdLoadCallback.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Both results do nothing by default; a subclass overrides the ones it needs.
 */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitial_ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
