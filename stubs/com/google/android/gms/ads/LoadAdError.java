// Stand-in for the ads SDK's LoadAdError: why an ad request brought no ad.
package com.google.android.gms.ads;

public class LoadAdError {
}
