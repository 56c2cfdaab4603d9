package com.belririo.bluetoothinfo.devicefinder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.belririo.bluetoothinfo.devicefinder.appads.AppInterstitialAdsManager;

/**
 * Last screen of the find flow. HomeScreen runs after ten seconds while this screen is still
 * there, on back, or when an interstitial succeeds, and closes every tracked screen and then this
 * one.
 */
public class FoundDoneActivity extends AppCompatActivity {

    /**
     * Holds the last created instance so other screens can reach it; it is set in SetContentView
     * and cleared when that instance is destroyed.
     */
    public static Activity found_done_activity;
    AppInterstitialAdsManager mInterstitialAdManager;
    Handler home_screen_handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_found_done);
        found_done_activity = this;
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;

        // HomeScreen runs on the main thread 10000 ms (10 s) after the layout is set, even if the
        // user does nothing. onDestroy cancels it once this screen is gone.
        home_screen_handler = new Handler(Looper.getMainLooper());
        home_screen_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeScreen();
            }
        }, 10000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the native ad is reloaded and the interstitial manager is
        // rebuilt each time the screen comes back to the front.
        AppAdsProcess();
    }

    private void AppAdsProcess() {
        LoadNativeAd();
        InitInterstitialAd();
    }

    private void LoadNativeAd() {
        RelativeLayout app_ad_layout = findViewById(R.id.app_ad_layout);
        FrameLayout nativeAdMobFrameLayout = findViewById(R.id.native_ad_layout);

        LayoutInflater inflater = getLayoutInflater();
        NativeAdView adMobNativeLayout = (NativeAdView) inflater.inflate(R.layout.app_layout_native_ad, null);
        AppManagerCPPClass.DisplayAdMobNativeAd(FoundDoneActivity.this, nativeAdMobFrameLayout, app_ad_layout, adMobNativeLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppManagerCPPClass.PauseNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManagerCPPClass.DestroyNativeAd();
        home_screen_handler.removeCallbacksAndMessages(null);
        if (found_done_activity == this) {
            found_done_activity = null;
        }
    }

    private void InitInterstitialAd() {
        mInterstitialAdManager = new AppInterstitialAdsManager(this) {
            @Override
            public void onInterstitialAdSuccess() {
                HomeScreen();
            }

            @Override
            public void onInterstitialAdFailed() {

            }

        };
    }

    @Override
    public void onBackPressed() {
        if (mInterstitialAdManager != null) {
            mInterstitialAdManager.ShowInterstitialAd(this);
        } else {
            HomeScreen();
        }
        // This runs after either branch, so back leaves this screen whether or not the ad shows.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Finishes each screen whose static handle is non-null and skips any screen that never
     * registered one or has been destroyed. This screen finishes last.
     */
    private void HomeScreen() {
        if (BluetoothInfoActivity.bluetooth_info_activity != null) {
            BluetoothInfoActivity.bluetooth_info_activity.finish();
        }
        if (ClassicDevicesActivity.list_device_activity != null) {
            ClassicDevicesActivity.list_device_activity.finish();
        }
        if (DeviceFinderActivity.locate_scan_activity != null) {
            DeviceFinderActivity.locate_scan_activity.finish();
        }
        if (PairDevicesActivity.pair_device_list_activity != null) {
            PairDevicesActivity.pair_device_list_activity.finish();
        }
        if (SearchDevicesActivity.search_activity != null) {
            SearchDevicesActivity.search_activity.finish();
        }
        if (AppSettingsActivity.app_setting_activity != null) {
            AppSettingsActivity.app_setting_activity.finish();
        }
        finish();
        overridePendingTransition(0, 0);
    }


}
