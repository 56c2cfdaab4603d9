// Stand-in for the ads SDK's NativeAd.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd native_ad);
    }

    public abstract void destroy();
}
