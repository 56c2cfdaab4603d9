/*
 * The constructor starts the load, and its callback stores the ad or clears it on failure. Because
 * the load runs asynchronously, ShowInterstitialAd called before it has finished finds no ad and
 * reports failure at once. Subclasses decide what happens after each outcome.
 */
package com.belririo.bluetoothinfo.devicefinder.appads;

import android.app.Activity;

import com.belririo.bluetoothinfo.devicefinder.AppManagerHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads an interstitial when created. ShowInterstitialAd shows it and reports success once it is
 * closed, or reports failure at once when none has loaded.
 */
public abstract class AppInterstitialAdsManager {

    /**
     * Set only by the load callback, and cleared after a failed load or once the ad is closed.
     */
    private InterstitialAd interstitial_ad;

    public AppInterstitialAdsManager(Activity activity) {
        InterstitialAd.load(activity, AppManagerHelper.interstitial_ad_unit_id, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd loaded_ad) {
                        interstitial_ad = loaded_ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitial_ad = null;
                    }
                });
    }

    public void ShowInterstitialAd(Activity activity) {
        // There is also no ad after a closed ad, since no new load starts; a second call on the
        // same instance therefore reports failure.
        if (interstitial_ad == null) {
            onInterstitialAdFailed();
            return;
        }
        interstitial_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared before the callback, because an interstitial can be shown only once.
                interstitial_ad = null;
                onInterstitialAdSuccess();
            }
        });
        interstitial_ad.show(activity);
    }

    public abstract void onInterstitialAdSuccess();

    public abstract void onInterstitialAdFailed();
}
