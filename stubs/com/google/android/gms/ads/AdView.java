// Stand-in for the ads SDK's banner view. No ad service is reachable here, so every request
// ends at once in onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener ad_listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String ad_unit_id) {
    }

    public void setAdListener(AdListener listener) {
        ad_listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (ad_listener != null) {
            ad_listener.onAdFailedToLoad(new LoadAdError());
        }
    }
}
