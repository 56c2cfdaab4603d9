/*
 * Shows a menu screen with two entries for the device's Bluetooth connections. One entry opens
 * ClassicDevicesActivity. The other reads the bonded devices from the default adapter and passes
 * them to PairDevicesActivity, or shows an error toast when there are none. onCreate builds the
 * views and click handlers once, while onResume reloads the native ad and creates a new
 * interstitial manager each time the screen returns. Leaving always goes through onBackPressed,
 * which the toolbar's up arrow also calls; it either requests the interstitial, whose success
 * callback finishes the screen, or finishes at once.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.belririo.bluetoothinfo.devicefinder.appads.AppInterstitialAdsManager;
import com.belririo.bluetoothinfo.devicefinder.classes.PairedDevice;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothDevicesActivity extends AppCompatActivity {

    /**
     * Set in SetContentView, so it holds whichever instance was created last; cleared when that
     * instance is destroyed.
     */
    public static Activity bluetooth_devices_activity;
    Animation push_animation;
    RelativeLayout rel_classic_devices, rel_paired_devices;

    /**
     * Holds only the most recently wrapped device; each loop pass in GetPairedDevices creates a
     * new PairedDevice, so the list entries are separate objects even though this field is reused.
     */
    PairedDevice pair_device;
    /**
     * Typed as Parcelable so it can go straight into putParcelableArrayListExtra; adding
     * PairedDevice objects to it compiles only because PairedDevice is Parcelable. The same list
     * instance is reused across clicks.
     */
    ArrayList<Parcelable> array_paired_devices = new ArrayList<>();

    /**
     * Replaced with a new instance on every onResume and null only before the first resume;
     * onBackPressed checks for that null and then finishes directly.
     */
    AppInterstitialAdsManager mInterstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManagerClass.overridePendingTransitionEnter(BluetoothDevicesActivity.this);
        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_bluetooth_devices);
        bluetooth_devices_activity = BluetoothDevicesActivity.this;
        // Set again in PreviousScreen just before finishing, so the flag is true both when this
        // screen opens and when it closes.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;

        push_animation = AnimationUtils.loadAnimation(BluetoothDevicesActivity.this, R.anim.button_push);

        AppToolBar();

        rel_classic_devices = findViewById(R.id.devices_rel_classic_devices);
        rel_paired_devices = findViewById(R.id.devices_rel_paired_devices);

        rel_classic_devices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassicDevicesScreen();
            }
        });

        rel_paired_devices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetPairedDevices();
            }
        });

    }

    public void GetPairedDevices() {

        // rebuild the list on every call so devices are not listed twice
        array_paired_devices.clear();

        try {
            // Any exception here, for example a null adapter on a device without Bluetooth
            // hardware, lands in the catch below and ends in the same error toast as an empty set.
            Set<BluetoothDevice> paired_devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

            // Only a non-empty set opens the next screen. Example: two bonded devices give a list
            // of two PairedDevice entries and PairDevicesActivity starts; zero bonded devices skip
            // the return and reach the empty_list_pair_device toast.
            if(paired_devices.size() > 0) {
                for(BluetoothDevice device : paired_devices) {

                    pair_device = new PairedDevice();
                    pair_device.setDevice(device);
                    array_paired_devices.add(pair_device);
                }

                // The return keeps the error toast below from also appearing after a successful
                // launch.
                PairedDeviceScreen();
                return;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        AppManagerClass.ErrorToast(BluetoothDevicesActivity.this,
                getResources().getString(R.string.empty_list_pair_device));
    }

    private void AppToolBar() {
        //init toolbar
        Toolbar app_tool_bar = findViewById(R.id.app_tool_bar);
        TextView txt_toolbar_title_1 = findViewById(R.id.toolbar_txt_title_1);
        TextView txt_toolbar_title_2 = findViewById(R.id.toolbar_txt_title_2);

        txt_toolbar_title_1.setText(getResources().getString(R.string.lbl_header_bluetooth));
        txt_toolbar_title_2.setText(getResources().getString(R.string.lbl_header_devices));

        //set toolbar as action bar
        setSupportActionBar(app_tool_bar);

        //get supported action bar
        ActionBar action_bar = getSupportActionBar();

        //hide or show home button and title
        action_bar.setDisplayShowTitleEnabled(false);
        action_bar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in AppToolBar arrives as android.R.id.home, so it takes the same
        // ad-or-finish path as the system back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back from a child screen reloads the
        // native ad and replaces the interstitial manager.
        AppAdsProcess();
    }

    private void AppAdsProcess() {

        LoadNativeAd();
        InitInterstitialAd(); // init interstitial ad events and perform actions
    }

    private void LoadNativeAd(){

        RelativeLayout rel_ad_layout = findViewById(R.id.app_ad_layout);

        // Inflated with a null parent, so the view is not yet attached when it is handed to
        // AppManagerCPPClass.DisplayAdMobNativeAd together with the placeholder and the outer ad
        // layout.
        NativeAdView native_ad_view = (NativeAdView)getLayoutInflater().inflate(R.layout.app_layout_native_ad, null);
        FrameLayout placeholder_native_ad = findViewById(R.id.native_ad_layout);
        AppManagerCPPClass.DisplayAdMobNativeAd(BluetoothDevicesActivity.this, placeholder_native_ad,
                rel_ad_layout, native_ad_view);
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
        // A newer instance may already have overwritten the static reference in SetContentView;
        // clearing only when it still points here leaves that newer reference in place.
        if (bluetooth_devices_activity == this) {
            bluetooth_devices_activity = null;
        }
    }

    private void InitInterstitialAd() {

        // A successful ad leads to PreviousScreen and so to finish; a failed ad does nothing here,
        // and the back press itself still continues in onBackPressed.
        mInterstitialAdManager = new AppInterstitialAdsManager(BluetoothDevicesActivity.this) {
            @Override
            public void onInterstitialAdSuccess() {
                PreviousScreen();
            }

            @Override
            public void onInterstitialAdFailed() {

            }
        };
    }

    @Override
    public void onBackPressed() {

        // With the flag set, the interstitial is requested if a manager exists, otherwise the
        // screen finishes; either way super.onBackPressed then runs with no exit animation. With
        // the flag clear, only PreviousScreen runs.
        if(AppManagerHelper.is_show_interstitial_ad) {

            if(mInterstitialAdManager != null) {
                // show interstitial ad for app
                mInterstitialAdManager.ShowInterstitialAd(BluetoothDevicesActivity.this);
            }
            else {
                PreviousScreen();
            }

            super.onBackPressed();
            overridePendingTransition(0,0);
        }
        else {
            PreviousScreen();
        }
    }

    private void PreviousScreen() {

        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        finish();
        overridePendingTransition(0,0);
    }

    private void ClassicDevicesScreen() {

        Intent classic_devices_intent = new Intent(BluetoothDevicesActivity.this, ClassicDevicesActivity.class);
        startActivity(classic_devices_intent);
    }

    private void PairedDeviceScreen() {

        Intent pair_device_intent = new Intent(BluetoothDevicesActivity.this, PairDevicesActivity.class);
        // The list travels under the extra key "deviceName", so the receiving screen has to read
        // it back with that same key.
        pair_device_intent.putParcelableArrayListExtra("deviceName", array_paired_devices);
        startActivity(pair_device_intent);
    }
}
