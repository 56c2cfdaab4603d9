/*
 * Static ad settings read by the ad code: two show flags, the publisher id, and the unit ids that
 * AppManagerCPPClass and AppInterstitialAdsManager pass to each request.
 */
package com.belririo.bluetoothinfo.devicefinder;

/**
 * App-wide ad flags and the ad ids.
 */
public class AppManagerHelper {
    public static boolean IS_SHOW_APP_OPEN_AD = false;
    public static boolean is_show_interstitial_ad = false;
    public static String ad_mob_pub_id = "pub-0000000000000000";
    public static String native_ad_unit_id = "ca-app-pub-0000000000000000/0000000001";
    public static String banner_ad_unit_id = "ca-app-pub-0000000000000000/0000000002";
    public static String interstitial_ad_unit_id = "ca-app-pub-0000000000000000/0000000003";
}
