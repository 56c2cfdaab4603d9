/*
 * Runs a Bluetooth scan through BluetoothManager and shows the results in a list, with a searching
 * animation while it runs and a refresh control once devices are found. onResume starts a scan of
 * classic, LE and paired devices, and onPause stops it. onScanFinished passes the results to the
 * adapter, or ends the screen with RESULT_FIRST_USER if Bluetooth or location is off. The static
 * search_activity, scan_adapter and bluetoothDevice let the static methods refresh the list and
 * start DeviceFinderActivity without an instance. Back tries an interstitial ad before the screen
 * closes.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.belririo.bluetoothinfo.devicefinder.adapters.BluetoothScanAdapter;
import com.belririo.bluetoothinfo.devicefinder.appads.AppInterstitialAdsManager;
import com.belririo.bluetoothinfo.devicefinder.classes.BluetoothManager;
import com.belririo.bluetoothinfo.devicefinder.classes.MyBluetoothDevice;

import java.util.ArrayList;

public class SearchDevicesActivity extends AppCompatActivity implements BluetoothManager.BluetoothScanListener,
        BluetoothManager.BluetoothStateListener {


    /**
     * Used by the static methods below to start activities, and by FoundDoneActivity.HomeScreen to
     * finish this screen. Cleared with scan_adapter in onDestroy.
     */
    public static Activity search_activity;

    /**
     * One manager per instance. Scan results and Bluetooth on/off events come back through the two
     * listener interfaces this class implements.
     */
    private BluetoothManager bluetoothManager = new BluetoothManager();
    ArrayList<MyBluetoothDevice> btDevices = new ArrayList<>();
    /**
     * Static so that UnlockAndRefresh can reach it. It is replaced on every create and set to null
     * only by the instance that owns search_activity.
     */
    private static BluetoothScanAdapter scan_adapter;
    RelativeLayout rel_refresh;
    RecyclerView rv_devices;
    private TextView txt_searching_status;
    LottieAnimationView animation_searching;
    Animation push_animation;
    /**
     * Appended to the device count, so a count of 0 gives "0 Devices Found".
     */
    String found = " Devices Found";

    AppInterstitialAdsManager mInterstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_search_devices);
        search_activity = this;
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        AppToolBar();

        txt_searching_status = findViewById(R.id.search_txt_status);
        txt_searching_status.setVisibility(View.GONE);

        animation_searching = findViewById(R.id.search_lottie_searching);
        animation_searching.setVisibility(View.VISIBLE);
        rel_refresh = findViewById(R.id.search_rel_refresh);
        rel_refresh.setVisibility(View.GONE);
        // The searching label is overwritten at once by the count text, which for the new empty
        // list reads "0 Devices Found". The view stays hidden until onScanFinished has devices to
        // show.
        txt_searching_status.setText(getResources().getString(R.string.lbl_searching));
        btDevices = new ArrayList<>();
        int size = btDevices.size();
        txt_searching_status.setText(size + found);
        rv_devices = findViewById(R.id.search_rv_devices);
        rv_devices.setLayoutManager(new LinearLayoutManager(this));
        rv_devices.setHasFixedSize(true);
        scan_adapter = new BluetoothScanAdapter(SearchDevicesActivity.this, btDevices);
        rv_devices.setAdapter(scan_adapter);
        // Clears the manager's device list before the first scan, which starts in onResume.
        bluetoothManager.clearDevices();


        // Refresh scans again for classic, LE and paired devices. The status text stays hidden and
        // the animation stays on until a scan result with at least one device arrives.
        rel_refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txt_searching_status.setVisibility(View.GONE);
                txt_searching_status.setText(getResources().getString(R.string.searching));
                bluetoothManager.clearDevices();
                bluetoothManager.setScanningClassic(true);
                bluetoothManager.setScanningLE(true);
                bluetoothManager.setScanningPaired(true);
                bluetoothManager.startScan();
                rel_refresh.setVisibility(View.GONE);
                animation_searching.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scan is stopped before the manager's pause handling, the same order that
        // bluetoothOff uses.
        bluetoothManager.stopScan();
        bluetoothManager.onPause(this);
    }


    /**
     * Set by openUnlockPopup and read by UnlockAndRefresh. It is static because both methods are
     * static.
     */
    private static MyBluetoothDevice bluetoothDevice;

    /**
     * Shows no popup. It stores the device and calls UnlockAndRefresh straight away.
     */
    public static void openUnlockPopup(MyBluetoothDevice typedDevice) {
        bluetoothDevice = typedDevice;
        UnlockAndRefresh();
    }


    /**
     * Needs non-null search_activity, scan_adapter and bluetoothDevice. It sets
     * AppConstants.unlocked, refreshes the list and starts DeviceFinderActivity with the stored
     * device's mac, name, rssi and type.
     */
    public static void UnlockAndRefresh() {
        AppConstants.unlocked = true;
        scan_adapter.notifyDataSetChanged();
        search_activity.startActivity(new Intent(search_activity, DeviceFinderActivity.class).putExtra("mac", bluetoothDevice.getMac())
                .putExtra("NAME", bluetoothDevice.getName()).putExtra("rssi", bluetoothDevice.getRssi())
                .putExtra("type", bluetoothDevice.getType()));
    }


    /**
     * Checks Bluetooth first and location second. If either is off, the screen finishes with
     * RESULT_FIRST_USER and no list update.
     */
    @Override
    public void onScanFinished(ArrayList<MyBluetoothDevice> typedDevices) {
        if (bluetoothManager.isBluetoothEnabled()) {
            if (bluetoothManager.isLocationEnabled(SearchDevicesActivity.this)) {
                scan_adapter.UpdateScanDevices(typedDevices);

                // With an empty result, the animation stays on and the refresh control stays
                // hidden, so refresh becomes available only after a scan that finds something.
                if (typedDevices.size() > 0) {
                    txt_searching_status.setVisibility(View.VISIBLE);
                    txt_searching_status.setText(getResources().getString(R.string.lbl_found_devices));
                    rel_refresh.setVisibility(View.VISIBLE);
                    animation_searching.setVisibility(View.GONE);
                }
            } else {
                setResult(Activity.RESULT_FIRST_USER);
                finish();
            }

        } else {
            setResult(Activity.RESULT_FIRST_USER);
            finish();
        }
    }

    @Override
    public void bluetoothOn() {
        bluetoothManager.onResume(this);
        bluetoothManager.setScanningClassic(true);
        bluetoothManager.setScanningLE(true);
        bluetoothManager.setScanningPaired(false);
        bluetoothManager.startScan();
        rel_refresh.setVisibility(View.GONE);
        animation_searching.setVisibility(View.VISIBLE);
    }

    @Override
    public void bluetoothOff() {
        bluetoothManager.stopScan();
        bluetoothManager.onPause(this);
        animation_searching.setVisibility(View.GONE);
        setResult(Activity.RESULT_FIRST_USER);
        finish();
    }

    /**
     * Hides the built-in title in favour of the two custom title views, and turns on the Up arrow,
     * which onOptionsItemSelected sends to onBackPressed.
     */
    private void AppToolBar() {
        Toolbar toolbar = findViewById(R.id.app_tool_bar);
        TextView toolbar_title_1 = findViewById(R.id.toolbar_txt_title_1);
        TextView toolbar_title_2 = findViewById(R.id.toolbar_txt_title_2);

        toolbar_title_1.setText(getResources().getString(R.string.lbl_header_search));
        toolbar_title_2.setText(getResources().getString(R.string.lbl_header_devices));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu_item) {

        switch (menu_item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menu_item);
    }

    /**
     * If unlocked, the finder opens with AppHelper's selected_* fields. Otherwise
     * AppHelper.selected_device_bTDevice goes to openUnlockPopup, which sets unlocked and opens
     * the finder itself, so every later call takes the first branch.
     */
    public static void DeviceFinderScreen() {
        if (AppConstants.unlocked) {
            search_activity.startActivity(new Intent(search_activity, DeviceFinderActivity.class).putExtra("mac", AppHelper.selected_device_Mac)
                    .putExtra("NAME", AppHelper.selected_device_name).putExtra("rssi", AppHelper.selected_device_Rssi)
                    .putExtra("type", AppHelper.selected_device_Type));
        } else {
            openUnlockPopup(AppHelper.selected_device_bTDevice);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from starting the scan is swallowed, so the ad setup below still runs.
        try {
            bluetoothManager.onResume(this);
            bluetoothManager.setScanningClassic(true);
            bluetoothManager.setScanningLE(true);
            bluetoothManager.setScanningPaired(true);
            bluetoothManager.startScan();
        } catch (Exception e) {
        }
        AppAdsProcess();
    }

    private void AppAdsProcess() {
        LoadBannerAd();
        InitInterstitialAd();
    }

    private void LoadBannerAd() {
        RelativeLayout app_ad_layout = findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.DisplayAdMobBannerAd(SearchDevicesActivity.this, app_ad_layout);
    }

    /**
     * A successful interstitial closes the screen. A failed one does nothing and leaves closing to
     * the default back handling.
     */
    private void InitInterstitialAd() {
        mInterstitialAdManager = new AppInterstitialAdsManager(this) {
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
        // With a manager, closing the screen is left to the success callback; without one, the
        // screen closes here. The default back handling runs after either branch.
        if (mInterstitialAdManager != null) {
            mInterstitialAdManager.ShowInterstitialAd(this);
        } else {
            PreviousScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void PreviousScreen() {
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that search_activity still points at clears both statics, so a newer
        // instance keeps its handles.
        if (search_activity == this) {
            search_activity = null;
            scan_adapter = null;
        }
    }
}
