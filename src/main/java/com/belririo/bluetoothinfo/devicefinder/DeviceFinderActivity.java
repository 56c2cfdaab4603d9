/*
 * Tracks one Bluetooth device chosen earlier and shows how close it is: a signal hint, a distance
 * text, a speedometer needle and a vibration whose length grows with signal strength. The device's
 * name, MAC, RSSI and type arrive as intent extras. Its icon, name and type label come from
 * AppHelper statics. BluetoothManager scans classic, LE or both, depending on the device type, and
 * watches that device's MAC. Scanning starts in onResume and stops in onPause, and each
 * onScanFinished either refreshes the display or shows hint_0. A bond-state receiver, registered
 * in setup and unregistered in onDestroy, hides the pair button once pairing completes. The pair
 * button bonds or unbonds the device through reflection.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.belririo.bluetoothinfo.devicefinder.classes.BluetoothManager;
import com.belririo.bluetoothinfo.devicefinder.classes.MyBluetoothDevice;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DeviceFinderActivity extends AppCompatActivity   implements  BluetoothManager.BluetoothScanListener, BluetoothManager.BluetoothStateListener{
    /**
     * These static handles are set in SetContentView and cleared together in onDestroy, but only
     * while they still belong to this instance.
     */
    public static Activity locate_scan_activity;
    public BluetoothManager bluetoothManager = new BluetoothManager();
    public static PointerSpeedometer speed_meter;

    public static TextView txt_device_distance;
    TextView txt_device_name,txt_device_type,txt_device_status;
    ImageView img_device_icon;
    RelativeLayout rel_pair,rel_founded;
    /**
     * The tracked device. displayDevice replaces it with each matching scan result, and matches
     * are found by ArrayList.indexOf, which relies on MyBluetoothDevice's equals.
     */
    private MyBluetoothDevice mDevice;
    Animation push_animation;
    /**
     * Listens for bond-state changes of any device. Matching on the MAC narrows this to the
     * tracked device.
     */
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(
                        BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                int prevState = intent.getIntExtra(
                        BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                        BluetoothDevice.ERROR);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only the watched device's BONDING to BONDED transition hides the pair button.
                // Unbonding never shows it again here.
                if (state == BluetoothDevice.BOND_BONDED
                        && prevState == BluetoothDevice.BOND_BONDING
                        && device.getAddress().equals(mDevice.getMac())) {
                    rel_pair.setVisibility(View.GONE);
                    BluetoothManager.getIsA2dpReady();
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_device_finder);
        locate_scan_activity = this;
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        push_animation = AnimationUtils.loadAnimation(this,R.anim.button_push);
        AppToolBar();
        img_device_icon=findViewById(R.id.finder_img_device_icon);
        txt_device_name=findViewById(R.id.finder_txt_device_name);
        txt_device_type=findViewById(R.id.finder_txt_device_type);
        txt_device_status=findViewById(R.id.finder_txt_status);
        speed_meter = findViewById(R.id.finder_speed_pointer_meter);
        txt_device_distance=findViewById(R.id.finder_txt_distance);
        rel_pair=findViewById(R.id.finder_rel_pair);
        rel_founded=findViewById(R.id.finder_rel_founded);
        // The starting visibility comes from the AppHelper.is_paired flag, not from the device's
        // live bond state.
        if(AppHelper.is_paired) {
            rel_pair.setVisibility(View.GONE);

        } else {
            rel_pair.setVisibility(View.VISIBLE);

        }
        rel_pair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                // Does nothing when no device is selected. A bonded device gets the unpair
                // confirmation, and any other bond state starts pairing.
                if(AppHelper.bluetooth_device!=null) {
                    if(AppHelper.bluetooth_device.getBondState()==BluetoothDevice.BOND_BONDED) {
                        ConformUnPairDialog();
                    } else {
                        pairDevice(AppHelper.bluetooth_device);
                    }
                }

            }
        });

        rel_founded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                FoundDoneScreen();
            }
        });
        // A missing rssi defaults to Short.MIN_VALUE, which is treated as "no reading". A missing
        // type defaults to DEVICE_TYPE_UNKNOWN, which matches neither CLASSIC nor LE, so both
        // scans are enabled below.
        mDevice = new MyBluetoothDevice(getIntent().getStringExtra("NAME"),
                getIntent().getStringExtra("mac"),
                getIntent().getIntExtra("rssi", Short.MIN_VALUE),
                getIntent().getIntExtra("type", BluetoothDevice.DEVICE_TYPE_UNKNOWN));

        // The icon, name and type label come from AppHelper statics set before this screen opens,
        // not from the intent. selected_device_name must be non-null, because it is trimmed.
        int device_icon_id = AppConstants.GetDeviceIcon(AppHelper.selected_device_class);
        String device_name = AppHelper.selected_device_name.trim();

        String device_type = AppConstants.GetDeviceTypeName(AppHelper.selected_device_class).trim();
        img_device_icon.setImageResource(device_icon_id);
        txt_device_name.setText(device_name);
        txt_device_type.setText(device_type);
        // The first display uses the RSSI from the intent. With the Short.MIN_VALUE default
        // (-32768), the needle target is 0 + (-32668 * 100) / 60 = -54446, the hint is hint_1 and
        // no vibration is made.
        displayDevice(mDevice);

        // Only the LE path sets the LE pause cycle and the discovery deadline. Any exception from
        // these setters is swallowed, and setWatchMac is then skipped.
        try {
            if (mDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                bluetoothManager.setScanningClassic(true);
            } else if (mDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                bluetoothManager.setScanningLE(true);
                bluetoothManager.setPauseLECycle(2000L);
                bluetoothManager.setDiscoveryDeadline(3000);
            } else {
                bluetoothManager.setScanningClassic(true);
                bluetoothManager.setScanningLE(true);
            }
            bluetoothManager.setWatchMac(mDevice.getMac());
        }catch (Exception e) {

        }


        // Registered once per creation. It must stay paired with the unregisterReceiver call in
        // onDestroy.
        registerReceiver(mPairReceiver, new IntentFilter(
                BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    private void FoundDoneScreen() {
        Intent intent=new Intent(DeviceFinderActivity.this,FoundDoneActivity.class);
        startActivity(intent);
    }

    private void pairDevice(BluetoothDevice device) {
        try {
            // Calls BluetoothDevice.createBond through reflection. Failures are only printed;
            // success shows up later as a broadcast to mPairReceiver.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ConformUnPairDialog() {
        final Dialog conform_dialog = new Dialog(DeviceFinderActivity.this, R.style.TransparentBackground);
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
                    // Unbonding does not show the pair button again, because mPairReceiver reacts
                    // only to the bonding-to-bonded change.
                    unpairDevice(AppHelper.bluetooth_device);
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

    private void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            // Calls BluetoothDevice.removeBond through reflection, and any failure is only
            // printed.
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver in SetContentView. Unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(mPairReceiver);
        // The static handles let go of this screen and its views.
        if (locate_scan_activity == this) {
            locate_scan_activity = null;
            speed_meter = null;
            txt_device_distance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped here and restarted in onResume, so the scan runs only while the screen is in the
        // foreground.
        bluetoothManager.stopScan();
        bluetoothManager.onPause(this);
    }


    @Override
    public void onScanFinished(final ArrayList<MyBluetoothDevice> scannedItems) {
        // If Bluetooth or location is turned off mid-scan, the screen closes with
        // RESULT_FIRST_USER, the same as bluetoothOff.
        if (!bluetoothManager.isBluetoothEnabled() || !bluetoothManager.isLocationEnabled(this)) {
            setResult(RESULT_FIRST_USER);
            onBackPressed();
        } else {
            // A usable result needs the tracked device in the list and a real RSSI, not
            // Short.MIN_VALUE. Otherwise only the status and distance texts are reset, and the
            // needle keeps its last position.
            int index = scannedItems.indexOf(mDevice);
            if (index > -1 && scannedItems.get(index).getRssi() != Short.MIN_VALUE) {
                displayDevice(scannedItems.get(index));
            } else {
                txt_device_status.setText(getResources().getString(R.string.hint_0));
                txt_device_distance.setText("");
            }
        }
    }

    private void displayDevice(MyBluetoothDevice mDevice) {
        // Keeping the newest result lets later indexOf lookups and the range text use the latest
        // reading.
        this.mDevice = mDevice;
        txt_device_status.setText(getHint(mDevice.getRssi()));
        txt_device_distance.setText(mDevice.getRange());
        // Maps RSSI from -100..-40 onto 0..100. For example, -70 gives (30 * 100) / 60 = 50.
        // Readings outside that band give results outside it, such as 116 for -30 or -16 for -110.
        speed_meter.speedTo(getPercent(mDevice.getRssi(), -100, -40, 0, 100));
        // Every refresh with a strong enough signal vibrates again, for the length that
        // getVibration picks.
        vibrate(getVibration(mDevice.getRssi()));
    }


    @Override
    public void bluetoothOff() {
        // Finishes directly rather than through onBackPressed, so PreviousScreen's app-open flag
        // is not set on this path.
        bluetoothManager.stopScan();
        bluetoothManager.onPause(this);
        setResult(RESULT_FIRST_USER);
        finish();
    }

    @Override
    public void bluetoothOn() {


    }


    /**
     * The thresholds are strict, so exactly -60 gives hint_4 and not hint_5. Anything at -90 or
     * below falls through to hint_1.
     */
    private String getHint(int rssi) {
        if (rssi > -60) {
            return getResources().getString(R.string.hint_5);
        }
        if (rssi > -70) {
            return getResources().getString(R.string.hint_4);
        }

        if (rssi > -80) {
            return getResources().getString(R.string.hint_3);
        }

        if (rssi > -90) {
            return getResources().getString(R.string.hint_2);
        }
        return getResources().getString(R.string.hint_1);
    }




    /**
     * A linear mapping in int arithmetic. The multiplication runs before the division so that only
     * the final division truncates. inMax must differ from inMin.
     */
    private int getPercent(int value, int inMin, int inMax, int outMin, int outMax) {
        return outMin + ((value - inMin) * (outMax - outMin) / (inMax - inMin));
    }

    /**
     * A duration of zero or less skips vibration. API 26 and newer use a one-shot VibrationEffect
     * at the default amplitude, and older versions use vibrate(long). Errors are only printed.
     */
    private void vibrate(long duration) {
        if (duration > 0) {
            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(duration);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void AppToolBar() {
        Toolbar toolbar = findViewById(R.id.app_tool_bar);
        TextView txt_toolbar_header1=findViewById(R.id.toolbar_txt_title_1);
        TextView txt_toolbar_header2=findViewById(R.id.toolbar_txt_title_2);
        txt_toolbar_header1.setText(getResources().getString(R.string.lbl_header_device));
        txt_toolbar_header2.setText(getResources().getString(R.string.lbl_header_finder));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The two toolbar text views replace the default title, and the up arrow is routed to
        // onBackPressed.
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
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is resumed before scanning starts, which mirrors the stopScan-then-onPause
        // order in onPause.
        bluetoothManager.onResume(this);
        bluetoothManager.startScan();
        AppAdsProcess();

    }

    private void AppAdsProcess() {
        // This cast only succeeds when the app's Application class is AppManagerCPPClass.
        AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass) getApplication();
        LoadAdMobBanner();

    }

    private void LoadAdMobBanner() {

        RelativeLayout mRelAdLayout=findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.DisplayAdMobBannerAd(this,mRelAdLayout);

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. PreviousScreen then sets the app-open flag and
        // turns off the closing animation.
        super.onBackPressed();
        PreviousScreen();
    }

    private void PreviousScreen() {
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        finish();
        overridePendingTransition(0,0);
    }


    /**
     * Gives the vibration length in milliseconds for each signal band. For example, -65 falls into
     * the above -70 band and gives 500. Anything at -80 or below gives 0, and vibrate then does
     * nothing.
     */
    private long getVibration(int rssi) {
        if (rssi > -40) {
            return 2000;
        }
        if (rssi > -60) {
            return 1000;
        }
        if (rssi > -70) {
            return 500;
        }
        if (rssi > -75) {
            return 300;
        }
        if (rssi > -80) {
            return 200;
        }
        return 0;
    }

}
