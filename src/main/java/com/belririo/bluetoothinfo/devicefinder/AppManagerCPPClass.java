/*
 * Loads AdMob ads into layout areas that the screens pass in. For a native ad, the loader binds
 * the result to the given view, puts that view in the frame and then reveals the outer area. A
 * banner gets a fresh AdView placed in the area first, and its listener reveals or hides the area.
 * The single static native_ad links each load to DestroyNativeAd, so at most one native ad is held
 * at a time.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * The app's Application class. It loads the native and banner ads into the screens' ad areas; an
 * area shows only once its ad has loaded and is hidden when the request brings none.
 */
public class AppManagerCPPClass extends Application {

    public static AppManagerCPPClass app_cpp_class;
    /**
     * The native ad now on screen, kept so that the next load or DestroyNativeAd can release it.
     */
    private static NativeAd native_ad;

    /**
     * Forwards to the overload that takes no consent argument.
     */
    public static void DisplayAdMobNativeAd(Activity activity, FrameLayout native_ad_layout, RelativeLayout app_ad_layout,
                                            NativeAdView native_ad_view, ConsentSDK consentSDK) {
        DisplayAdMobNativeAd(activity, native_ad_layout, app_ad_layout, native_ad_view);
    }

    public static void DisplayAdMobNativeAd(Activity activity, final FrameLayout native_ad_layout, final RelativeLayout app_ad_layout,
                                            final NativeAdView native_ad_view) {
        AdLoader ad_loader = new AdLoader.Builder(activity, AppManagerHelper.native_ad_unit_id)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd loaded_ad) {
                        // Releases the previous native ad before keeping the new one.
                        DestroyNativeAd();
                        native_ad = loaded_ad;
                        native_ad_view.setNativeAd(loaded_ad);
                        // Clears the frame first, so repeated loads don't stack ad views in it.
                        native_ad_layout.removeAllViews();
                        native_ad_layout.addView(native_ad_view);
                        // The area becomes visible only after the ad has been bound to its view.
                        app_ad_layout.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed request hides the whole area, so no empty frame is left on
                        // screen.
                        app_ad_layout.setVisibility(View.GONE);
                    }
                })
                .build();
        ad_loader.loadAd(new AdRequest.Builder().build());
    }

    public static void DisplayAdMobBannerAd(Activity activity, final RelativeLayout app_ad_layout) {
        AdView ad_view = new AdView(activity);
        ad_view.setAdUnitId(AppManagerHelper.banner_ad_unit_id);
        ad_view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                app_ad_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                app_ad_layout.setVisibility(View.GONE);
            }
        });
        // Replaces whatever the area held with the new banner before the request starts; the area
        // stays as it was until the listener fires.
        app_ad_layout.removeAllViews();
        app_ad_layout.addView(ad_view);
        ad_view.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A native ad keeps no running state while its screen is paused: there is nothing to stop.
     */
    public static void PauseNativeAd() {
    }

    public static void DestroyNativeAd() {
        // Once the field is null, later calls do nothing.
        if (native_ad != null) {
            native_ad.destroy();
            native_ad = null;
        }
    }
}
