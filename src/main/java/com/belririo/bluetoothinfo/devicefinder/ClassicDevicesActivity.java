/*
 * Lists nearby classic Bluetooth devices and lets the user pair with or unpair from them.
 * BluetoothController runs discovery and fills a BluetoothScanClassicAdapter. It reports back
 * through this activity's ListInteractionListener methods, which switch the list between its
 * progress and content views and close the pairing dialog. Setup order matters: the views and
 * adapter are built first, then the controller that receives that adapter, and only then is a scan
 * started. Discovery is cancelled on stop and on back, and the controller is closed on destroy.
 * The interstitial ad manager is rebuilt on every resume.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belririo.bluetoothinfo.devicefinder.adapters.BluetoothScanClassicAdapter;
import com.belririo.bluetoothinfo.devicefinder.appads.AppInterstitialAdsManager;
import com.belririo.bluetoothinfo.devicefinder.bluetooth.BluetoothController;
import com.belririo.bluetoothinfo.devicefinder.bluetooth.RecyclerViewProgressEmptySupport;
import com.belririo.bluetoothinfo.devicefinder.interfaces.ListInteractionListener;

public class ClassicDevicesActivity extends AppCompatActivity implements ListInteractionListener<BluetoothDevice> {
    public static Activity list_device_activity;
    BluetoothAdapter bluetoothAdapter;
    BluetoothController bluetoothController;
    /**
     * Shows searching_progressBar while loading and the device rows otherwise, switched by
     * startLoading and endLoading.
     */
    RecyclerViewProgressEmptySupport rv_devices;
    BluetoothScanClassicAdapter recyclerViewAdapter;
    public  ProgressBar searching_progressBar;
    public  TextView txt_total_devices;
    /**
     * Pairing progress dialog. It is non-null only from a successful pair() request until
     * endLoadingWithDialog dismisses it and clears it.
     */
    ProgressDialog pd;
    Animation push_animation;
    /**
     * Null until the first onResume, which builds it. While it is null, onBackPressed leaves the
     * screen directly.
     */
    AppInterstitialAdsManager mInterstitialAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_classic_devices);
        // Static handle to the current instance, overwritten each time this screen is created and
        // cleared in onDestroy.
        list_device_activity = this;
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;

        push_animation = AnimationUtils.loadAnimation(this,R.anim.button_push);


        AppToolBar();
        rv_devices=findViewById(R.id.classic_device_rv_devices);
        txt_total_devices=findViewById(R.id.classic_device_txt_total_devices);
        searching_progressBar=findViewById(R.id.classic_device_progressBar);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        // The adapter must exist before the controller is built, because the controller is handed
        // recyclerViewAdapter. Built in the other order, it would receive null.
        setRecyclerview();
        bluetoothController = new BluetoothController(this,bluetoothAdapter,recyclerViewAdapter);
        rv_devices.setProgressView(searching_progressBar);
        // Runs last because scan_devices needs bluetoothController.
        scan_devices();
    }

    public void setRecyclerview() {
        recyclerViewAdapter = new BluetoothScanClassicAdapter(this,this);
        rv_devices.setLayoutManager(new LinearLayoutManager(this));
        rv_devices.setProgressView(searching_progressBar);
        rv_devices.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The count text is the adapter's item count, so three rows show "3". onChanged
                // fires only for full data-set notifications, not for notifyItemChanged on a
                // single row.
                txt_total_devices.setText("" + recyclerViewAdapter.getItemCount());
            }
        });
        // Fires the observer once so the count text starts out matching the adapter.
        recyclerViewAdapter.notifyDataSetChanged();
    }


    /**
     * Has three outcomes. With Bluetooth off, it turns Bluetooth on and leaves discovery to start
     * later. With Bluetooth on and idle, it starts discovery. While discovery is already running,
     * it clears the list and cancels, so a second call acts as a stop.
     */
    public void scan_devices() {

         if (!bluetoothController.isBluetoothEnabled()) {
            bluetoothController.turnOnBluetoothAndScheduleDiscovery();
        } else {
            if (!bluetoothController.isDiscovering()) {
                bluetoothController.startDiscovery();
                // The count set here is kept in step with the list by the observer that
                // setRecyclerview registers.
                txt_total_devices.setText(""+recyclerViewAdapter.getItemCount());
                recyclerViewAdapter.notifyDataSetChanged();

            } else {

                // The rows are cleared before discovery is cancelled, so the list is empty once
                // scanning stops.
                recyclerViewAdapter.cleanView();
                bluetoothController.cancelDiscovery();
            }
        }

    }

    @Override
    public void onItemClick(BluetoothDevice item, int position) {
        // A device that is already paired gets the unpair confirmation instead, and the return
        // keeps pair() from being called on it.
        if (bluetoothController.isAlreadyPaired(item)) {
            ConformUnPairDialog(item,position);
            return;
        }
        // A true result only means the pairing request was started. The progress dialog that
        // follows is indeterminate and cannot be cancelled, and it stays up until
        // endLoadingWithDialog dismisses it.
        boolean result = bluetoothController.pair(item);
        String deviceName=BluetoothController.getDeviceName(item);
        if (result)
            pd=ProgressDialog.show(this, "", getResources().getString(R.string.pairing_with)+deviceName+"...", true, false);

        else
            AppManagerClass.InfoToast(ClassicDevicesActivity.this,getResources().getString(R.string.Error_while_pairing_with_device)+ deviceName+ "!");
    }

    /**
     * Builds a confirmation dialog for the tapped device. Continue unpairs it through AppConstants
     * and redraws that row; any exception is printed, and the dialog is still dismissed
     * afterwards.
     */
    private void ConformUnPairDialog(BluetoothDevice item, int position) {
        final Dialog conform_dialog = new Dialog(ClassicDevicesActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.app_dialog_conform);

        TextView txt_conform_dialog_header,txt_conform_dialog_message,txt_conform_dialog_continue,txt_conform_dialog_cancel;
        RelativeLayout rel_conform_dialog_continue,rel_conform_dialog_cancel;

        txt_conform_dialog_header=conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        txt_conform_dialog_message=conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        rel_conform_dialog_continue=conform_dialog.findViewById(R.id.dialog_conform_rel_continue);
        rel_conform_dialog_cancel=conform_dialog.findViewById(R.id.dialog_conform_rel_cancel);
        txt_conform_dialog_continue=conform_dialog.findViewById(R.id.dialog_conform_txt_continue);
        txt_conform_dialog_cancel=conform_dialog.findViewById(R.id.dialog_conform_txt_cancel);

        txt_conform_dialog_header.setText("Unpair Device");
        txt_conform_dialog_message.setText("Are you sure you want to unpair this device?");
        txt_conform_dialog_continue.setText("Unpair");
        txt_conform_dialog_cancel.setText("Cancel");

        rel_conform_dialog_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AppConstants.UnpairDevice(item,position);
                    // Rebinds only this row, so the total count shown is not recalculated.
                    recyclerViewAdapter.notifyItemChanged(position);
                    String msg = getResources().getString(R.string.device_already_paired);
                    AppManagerClass.InfoToast(ClassicDevicesActivity.this, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                conform_dialog.dismiss();

            }
        });
        rel_conform_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();

    }

    @Override
    public void onConnectItemCLick(BluetoothDevice item) {

    }

    @Override
    public void startLoading() {

        rv_devices.startLoading();

    }

    @Override
    public void endLoading(boolean isFoundDevices) {
        rv_devices.endLoading();
    }


    @Override
    public void endLoadingWithDialog(boolean isDeviceConnected, BluetoothDevice dev) {
        // Acts only while a pairing dialog is open. Clearing pd makes a later call do nothing
        // instead of dismissing again.
        if (pd != null) {
            BluetoothController.getDeviceName(dev);
            pd.dismiss();
            pd = null;
        }


    }

    @Override
    public void onFindButtonClicked(BluetoothDevice dev) {

    }

    @Override
    public void onDestroy() {
        // The null check covers an onDestroy that runs before the controller was built.
        if (bluetoothController != null) bluetoothController.close();
        // Clears the static handle only if it still points at this instance, so a newer instance's
        // handle is not wiped.
        if (list_device_activity == this) list_device_activity = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Discovery is not restarted when the screen becomes visible again, because only onCreate
        // calls scan_devices.
        if (bluetoothController != null) bluetoothController.cancelDiscovery();
    }

    private void AppToolBar() {
        Toolbar toolbar = findViewById(R.id.app_tool_bar);
        TextView txt_toolbar_header1=findViewById(R.id.toolbar_txt_title_1);
        TextView txt_toolbar_header2=findViewById(R.id.toolbar_txt_title_2);
        txt_toolbar_header1.setText(getResources().getString(R.string.lbl_header_classic));
        txt_toolbar_header2.setText(getResources().getString(R.string.lbl_header_devices));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The two toolbar text views replace the default title, and the up arrow is handled in
        // onOptionsItemSelected.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow goes through the same path as the back key, including cancelling
            // discovery and the interstitial step.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }



    @Override
    protected void onResume() {
        super.onResume();
        AppAdsProcess();
    }

    private void AppAdsProcess() {
        LoadBannerAd();
        InitInterstitialAd();
    }

    private void LoadBannerAd() {
        RelativeLayout mRelAdLayout=findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.DisplayAdMobBannerAd(this, mRelAdLayout);

    }

    private void InitInterstitialAd() {
        // A shown ad leaves the screen and sets the flag false. A failed ad only sets the flag
        // true and does not leave the screen from here.
        mInterstitialAdManager=new AppInterstitialAdsManager(this) {
            @Override
            public void onInterstitialAdSuccess() {
                PreviousScreen();
                AppManagerHelper.is_show_interstitial_ad=false;
            }
            @Override
            public void onInterstitialAdFailed() {
                AppManagerHelper.is_show_interstitial_ad=true;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Discovery is stopped before leaving, whichever branch follows.
        if (bluetoothController != null) bluetoothController.cancelDiscovery();
        if(mInterstitialAdManager!=null) {
            mInterstitialAdManager.ShowInterstitialAd(this);
        } else {
            PreviousScreen();
            AppManagerHelper.is_show_interstitial_ad=true;
        }
        // The default back handling runs after either branch, and the closing transition is then
        // set to none.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void PreviousScreen() {
        // Sets the app-open flag before finishing, and the transition arguments of 0 turn off the
        // closing animation.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        finish();
        overridePendingTransition(0,0);
    }
}
