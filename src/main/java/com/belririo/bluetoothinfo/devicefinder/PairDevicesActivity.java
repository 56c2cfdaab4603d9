/*
 * Lists the bonded Bluetooth devices handed over in the launch intent, and each row can either
 * open the finder screen for its device or ask to remove its bond. SetContentView reads the list
 * from the extras and builds the toolbar. setRecyclerview then wires one click callback that tells
 * the two row actions apart by view id. Every resume loads the banner ad again and builds a new
 * interstitial manager, and back or Up tries that interstitial before the screen closes. The
 * static handle lets FoundDoneActivity finish this screen at the end of the find flow.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belririo.bluetoothinfo.devicefinder.adapters.PairedDevicesAdapter;
import com.belririo.bluetoothinfo.devicefinder.appads.AppInterstitialAdsManager;
import com.belririo.bluetoothinfo.devicefinder.bluetooth.BluetoothController;
import com.belririo.bluetoothinfo.devicefinder.classes.MyBluetoothDevice;
import com.belririo.bluetoothinfo.devicefinder.classes.PairedDevice;

import java.util.ArrayList;

public class PairDevicesActivity extends AppCompatActivity {

    /**
     * Set in SetContentView so that FoundDoneActivity.HomeScreen can finish this screen; cleared
     * in onDestroy.
     */
    public static Activity pair_device_list_activity;
    /**
     * Replaced in SetContentView by the list from the intent. Both click handlers and unpairDevice
     * index into it by row position, so its order must match the rows on screen.
     */
    ArrayList<PairedDevice> array_paired_devices = new ArrayList<>();
    PairedDevicesAdapter adapter_paired_devices;
    RecyclerView rv_paired_devices;
    Animation push_animation;

    /**
     * Created again on every onResume, so it is non-null in onBackPressed once the screen has
     * resumed at least once.
     */
    AppInterstitialAdsManager mInterstitialAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_pair_device_list);
        pair_device_list_activity = this;
        // Set to true on every entry to this screen, while PrivacyPolicyActivity sets it false for
        // as long as it is open.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;

        AppToolBar();
        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        // Needs a launch intent with extras that hold a "deviceName" parcelable list. If the
        // intent has no extras, bundle is null and the next line throws.
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        array_paired_devices = bundle.getParcelableArrayList("deviceName");

        rv_paired_devices = findViewById(R.id.paired_list);
        // Must run after rv_paired_devices is found, because setRecyclerview sets its layout
        // manager and adapter.
        setRecyclerview();
    }


    /**
     * Builds a vertical, non-reversed list over array_paired_devices. The adapter is an anonymous
     * subclass whose single callback receives the row position and the clicked view.
     */
    public void setRecyclerview() {
        LinearLayoutManager llm = new LinearLayoutManager(PairDevicesActivity.this, RecyclerView.VERTICAL, false);
        rv_paired_devices.setLayoutManager(llm);

        adapter_paired_devices = new PairedDevicesAdapter(PairDevicesActivity.this, array_paired_devices) {
            @Override
            public void onPairedDevicesAdapterClickItem(int position, View v) {

                // The find action builds a MyBluetoothDevice from the controller's name for the
                // device, its address, Short.MIN_VALUE as the rssi and its type, and passes it to
                // AppHelper.SelectDevice. The intent extras are then read back from AppHelper's
                // selected_* fields, so they hold whatever SelectDevice stored there.
                if (v.getId() == R.id.row_paired_rel_find_device) {
                    PairedDevice paired_device = array_paired_devices.get(position);
                    BluetoothDevice device = paired_device.getDevice();
                    AppHelper.SelectDevice(device, new MyBluetoothDevice(BluetoothController.getDeviceName(device),
                            device.getAddress(), Short.MIN_VALUE, device.getType()));
                    startActivity(new Intent(PairDevicesActivity.this, DeviceFinderActivity.class).putExtra("mac", AppHelper.selected_device_Mac)
                            .putExtra("NAME", AppHelper.selected_device_name).putExtra("rssi", AppHelper.selected_device_Rssi)
                            .putExtra("type", AppHelper.selected_device_Type));
                }
                // The two id checks are independent ifs, not else-if, so a view matching neither
                // does nothing.
                if (v.getId() == R.id.row_paired_rel_unpair) {
                    ConformUnPairDialog(position);
                }
            }
        };

        rv_paired_devices.setAdapter(adapter_paired_devices);
        adapter_paired_devices.notifyDataSetChanged();

    }

    /**
     * Shows a confirm dialog with fixed English text. The row position is captured when the dialog
     * opens and used only if the user presses the continue control.
     */
    private void ConformUnPairDialog(int position) {
        final Dialog conform_dialog = new Dialog(PairDevicesActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.app_dialog_conform);

        TextView dialog_txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView dialog_txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        RelativeLayout dialog_rel_continue = conform_dialog.findViewById(R.id.dialog_conform_rel_continue);
        RelativeLayout dialog_rel_cancel = conform_dialog.findViewById(R.id.dialog_conform_rel_cancel);
        TextView dialog_txt_continue = conform_dialog.findViewById(R.id.dialog_conform_txt_continue);
        TextView dialog_txt_cancel = conform_dialog.findViewById(R.id.dialog_conform_txt_cancel);

        dialog_txt_header.setText("Unpair Device");
        dialog_txt_message.setText("Are you sure you want to unpair this device?");
        dialog_txt_continue.setText("Unpair");
        dialog_txt_cancel.setText("Cancel");

        dialog_rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the list lookup or from unpairDevice is caught and printed
                // here, so the dialog is still dismissed.
                try {
                    unpairDevice(array_paired_devices.get(position).getDevice(), position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the unpair succeeded, because unpairDevice reports its own
                // outcome by toast.
                conform_dialog.dismiss();
            }
        });
        dialog_rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Removes the bond of device, then drops row p from the list and the adapter. If the
     * reflective call throws or the platform refuses, the list is left unchanged and an error
     * toast is shown instead.
     */
    public void unpairDevice(BluetoothDevice device, int p) {
        try {
            // throws when the platform refuses, which leaves the row in place
            AppConstants.UnpairDevice(device, p);
            // Reached only when UnpairDevice returns normally. For example, with three rows and p
            // = 1, the device at index 2 moves to index 1.
            array_paired_devices.remove(p);
            // Uses the same index as the list removal, which keeps the adapter's rows in line with
            // array_paired_devices.
            adapter_paired_devices.notifyItemRemoved(p);
            AppManagerClass.SuccessToast(PairDevicesActivity.this, getResources().getString(R.string.unpair_toast));
        } catch (Exception e) {
            AppManagerClass.ErrorToast(PairDevicesActivity.this, getResources().getString(R.string.fail_unpair));
        }
    }

    /**
     * Hides the built-in title so that only the two custom title views show, and turns on the Up
     * arrow, which onOptionsItemSelected sends to onBackPressed.
     */
    private void AppToolBar() {
        Toolbar toolbar = findViewById(R.id.app_tool_bar);
        TextView toolbar_title_1 = findViewById(R.id.toolbar_txt_title_1);
        TextView toolbar_title_2 = findViewById(R.id.toolbar_txt_title_2);

        toolbar_title_1.setText(getResources().getString(R.string.lbl_header_paired));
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

        // Only the Up item is handled. Any other id falls through to the superclass result.
        switch (menu_item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menu_item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again and the interstitial manager is
        // replaced each time the screen returns to the front.
        AppAdsProcess();
    }

    private void AppAdsProcess() {
        LoadBannerAd();
        InitInterstitialAd();
    }

    private void LoadBannerAd() {
        RelativeLayout app_ad_layout = findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.DisplayAdMobBannerAd(PairDevicesActivity.this, app_ad_layout);
    }

    /**
     * A successful interstitial closes the screen and clears is_show_interstitial_ad. A failed one
     * sets it back to true and leaves the screen open.
     */
    private void InitInterstitialAd() {
        mInterstitialAdManager = new AppInterstitialAdsManager(this) {
            @Override
            public void onInterstitialAdSuccess() {
                PreviousScreen();
                AppManagerHelper.is_show_interstitial_ad = false;
            }

            @Override
            public void onInterstitialAdFailed() {
                AppManagerHelper.is_show_interstitial_ad = true;
            }

        };
    }

    @Override
    public void onBackPressed() {
        // With a manager, closing the screen is left to the success callback; without one, the
        // screen closes here at once.
        if (mInterstitialAdManager != null) {
            mInterstitialAdManager.ShowInterstitialAd(this);
        } else {
            PreviousScreen();
            AppManagerHelper.is_show_interstitial_ad = true;
        }
        // The default back handling runs after either branch and finishes the activity in the
        // usual AppCompat way.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Sets IS_SHOW_APP_OPEN_AD to true, then finishes with no exit animation.
     */
    private void PreviousScreen() {
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handle only if it still points at this instance, so a newer instance that has
        // already registered itself keeps its handle.
        if (pair_device_list_activity == this) {
            pair_device_list_activity = null;
        }
    }
}
