/*
 * Home screen that shows whether Bluetooth is on and sends the user to three Bluetooth feature
 * screens, a settings screen and an exit screen. Each feature tile first asks for coarse and fine
 * location through TedPermission. On API 31 and above it then also needs the scan and connect
 * permissions through EasyPermissions, whose answer comes back through onRequestPermissionsResult
 * into onPermissionsGranted. action_name records whether a tile or the switch started the request,
 * so that callback can resume the right action. A broadcast receiver keeps the switch and status
 * label in step with adapter state changes, and onResume also starts the consent check and native
 * ad loading.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.rm.rmswitch.RMSwitch;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class AppStarterActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Requested only when SDK_INT is at least S (API 31); on older versions the location grant
     * alone lets a tile open its screen.
     */
    public static final String[] BLUETOOTH_PERMISSIONS_S = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT};
    LinearLayout lin_bluetooth_devices;
    LinearLayout lin_bluetooth_finder;
    LinearLayout lin_bluetooth_info;
    Animation view_animation;
    /**
     * Request code matched in onActivityResult for the system enable-Bluetooth prompt started by
     * BluetoothOnOffProcess.
     */
    int BLUETOOTH_STATE_CODE = 1001;
    /**
     * Tags every EasyPermissions request here; onPermissionsGranted ignores the code and goes by
     * action_name instead.
     */
    int RC_BLUETOOTH_PERMISSION = 1002;
    RMSwitch switch_on_off;
    /**
     * Written by each tile and the switch just before any permission request, then read by
     * onPermissionsGranted. While it is still empty no branch there matches, so a grant does
     * nothing.
     */
    String action_name = "";
    public BluetoothAdapter bluetoothAdapter;
    ImageView img_bluetooth_on_off;
    ImageView img_info;
    TextView txt_bluetooth_status;
    /**
     * Set only in onActivityResult for request code 5 and not read anywhere in this class.
     */
    public boolean isBtnDeviceVisible = false;
    /**
     * Wanted or last known Bluetooth state. The switch, the receiver and CheckBlueToothState write
     * it, and only BluetoothOnOffProcess reads it.
     */
    boolean is_checked = false;
    /**
     * Set on every creation, so it holds the most recently created instance; cleared when that
     * instance is destroyed.
     */
    public static Activity starter_activity;
    /**
     * True once bluetoothStateBroadcastReceiver is registered. It stays registered until
     * onDestroy, so the switch and label also follow the adapter while another screen is on top.
     */
    boolean is_receiver_registered = false;
    /**
     * Only STATE_ON and STATE_OFF change anything. The turning-on and turning-off states, and the
     * MIN_VALUE default used when the extra is missing, leave the views as they are. Updating
     * is_checked keeps BluetoothOnOffProcess in line with the real adapter state.
     */
    private final BroadcastReceiver bluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                if (state == BluetoothAdapter.STATE_OFF) {
                    is_checked = false;
                    BluetoothOffStatus();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    is_checked = true;
                    BluetoothOnStatus();
                }
            }
        }
    };
    /**
     * These four tags are compared with equalsIgnoreCase in onPermissionsGranted, so they must
     * stay distinct even when case is ignored.
     */
    String BLUETOOTH_FINDER = "bluetooth_finder";
    String BLUETOOTH_DEVICES = "bluetooth_devices";
    String BLUETOOTH_INFO = "bluetooth_info";
    String BLUETOOTH_ON_OFF = "bluetooth_on_off";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetContentView();
    }

    /**
     * Binds the views, publishes this instance in starter_activity and shows the location
     * explanation until it is acknowledged. It then sets the switch from the adapter and wires the
     * listeners. The three tile listeners differ only in action_name and in the screen they open.
     */
    private void SetContentView() {
        setContentView(R.layout.activity_app_starter);
        starter_activity = AppStarterActivity.this;
        // Clears the shared AppManagerHelper.IS_SHOW_APP_OPEN_AD flag each time this screen is
        // created.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
        // A VmPolicy built with no detect calls enables no checks and replaces any VM policy set
        // earlier in the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        view_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        img_info = findViewById(R.id.img_info);
        img_bluetooth_on_off = findViewById(R.id.starter_ic_bluetooth_on_off);
        txt_bluetooth_status = findViewById(R.id.starter_ic_bluetooth_status);
        switch_on_off = findViewById(R.id.starter_switch_on_off);
        lin_bluetooth_finder = findViewById(R.id.starter_lin_bluetooth_finder);
        lin_bluetooth_devices = findViewById(R.id.starter_lin_bluetooth_devices);
        lin_bluetooth_info = findViewById(R.id.starter_lin_bluetooth_info);
        // Shown on every creation until the dialog's Okay button stores the flag through
        // AppPref.setIsFirstDialog.
        if (!AppPref.IsFirstDialog(AppStarterActivity.this)) {
            ViewLocationDialog();
        }
        // getDefaultAdapter returns null on devices without Bluetooth, and each use of
        // bluetoothAdapter in this class checks for null first.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Sets the switch and label from the current adapter state before any broadcast arrives.
        // is_checked is not touched here, so it stays false until the switch, the receiver or
        // CheckBlueToothState sets it.
        DefaultBluetoothStatus();
        lin_bluetooth_finder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = BLUETOOTH_FINDER;
                // Asks for both location permissions and supplies the title, message and
                // settings-button text TedPermission uses on denial. The empty onPermissionDenied
                // means a denial leads to nothing more here.
                TedPermission.create()
                        .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .setDeniedTitle(getResources().getString(R.string.lbl_permission_denied_title))
                        .setDeniedMessage(getResources().getString(R.string.lbl_permission_denied_message))
                        .setGotoSettingButtonText(getResources().getString(R.string.lbl_permission_settings))
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // On API 31 and above a missing scan or connect permission sends
                                // out a request, and the screen opens later from
                                // onPermissionsGranted through the action_name set above. Below
                                // API 31 the screen opens straight away.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    if (!EasyPermissions.hasPermissions(AppStarterActivity.this, BLUETOOTH_PERMISSIONS_S)) {
                                        EasyPermissions.requestPermissions(AppStarterActivity.this, "Required Bluetooth Permission", RC_BLUETOOTH_PERMISSION, BLUETOOTH_PERMISSIONS_S);
                                    } else {
                                        BluetoothFinderScreen();
                                    }
                                } else {
                                    BluetoothFinderScreen();
                                }
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {

                            }
                        })
                        .check();

            }
        });
        lin_bluetooth_devices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = BLUETOOTH_DEVICES;
                // Same permission chain as the finder tile; only the action tag and the
                // destination screen differ.
                TedPermission.create()
                        .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .setDeniedTitle(getResources().getString(R.string.lbl_permission_denied_title))
                        .setDeniedMessage(getResources().getString(R.string.lbl_permission_denied_message))
                        .setGotoSettingButtonText(getResources().getString(R.string.lbl_permission_settings))
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    if (!EasyPermissions.hasPermissions(AppStarterActivity.this, BLUETOOTH_PERMISSIONS_S)) {
                                        EasyPermissions.requestPermissions(AppStarterActivity.this, "Required Bluetooth Permission", RC_BLUETOOTH_PERMISSION, BLUETOOTH_PERMISSIONS_S);
                                    } else {
                                        BluetoothDevicesScreen();
                                    }
                                } else {
                                    BluetoothDevicesScreen();
                                }
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {

                            }
                        })
                        .check();

            }
        });
        lin_bluetooth_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = BLUETOOTH_INFO;
                // Same chain again, ending in BluetoothInfoScreen.
                TedPermission.create()
                        .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .setDeniedTitle(getResources().getString(R.string.lbl_permission_denied_title))
                        .setDeniedMessage(getResources().getString(R.string.lbl_permission_denied_message))
                        .setGotoSettingButtonText(getResources().getString(R.string.lbl_permission_settings))
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    if (!EasyPermissions.hasPermissions(AppStarterActivity.this, BLUETOOTH_PERMISSIONS_S)) {
                                        EasyPermissions.requestPermissions(AppStarterActivity.this, "Required Bluetooth Permission", RC_BLUETOOTH_PERMISSION, BLUETOOTH_PERMISSIONS_S);
                                    } else {
                                        BluetoothInfoScreen();
                                    }
                                } else {
                                    BluetoothInfoScreen();
                                }
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {

                            }
                        })
                        .check();

            }
        });
        switch_on_off.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                action_name = BLUETOOTH_ON_OFF;
                // The wanted state is kept in is_checked, which BluetoothOnOffProcess reads. On API
                // 31 and above the switch is put back to off; it turns on only through
                // BluetoothOnStatus, once the process has run.
                is_checked = isChecked;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    switch_on_off.setChecked(false);
                    // When permissions are missing, BluetoothOnOffProcess runs later from
                    // onPermissionsGranted under BLUETOOTH_ON_OFF. On denial only a toast appears,
                    // and the switch stays off.
                    if (!EasyPermissions.hasPermissions(AppStarterActivity.this, BLUETOOTH_PERMISSIONS_S)) {
                        EasyPermissions.requestPermissions(AppStarterActivity.this, "Required Bluetooth Permission", RC_BLUETOOTH_PERMISSION, BLUETOOTH_PERMISSIONS_S);
                    } else {
                        BluetoothOnOffProcess();
                    }
                } else {
                    BluetoothOnOffProcess();
                }


            }
        });
        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view_push animation and the start of the settings screen begin together;
                // nothing waits for the animation to end.
                view.startAnimation(view_animation);
                InfoScreen();
            }
        });
    }

    /**
     * Acts on is_checked. To turn on, it launches the system enable prompt only if an adapter
     * exists and is disabled, and the answer reaches onActivityResult and then
     * CheckBlueToothState. The views are set to ON right after the launch. CheckBlueToothState or
     * the receiver later set them to OFF if the adapter stays off. To turn off, it calls disable()
     * and shows OFF. Any exception is printed and swallowed, leaving the views as last set.
     */
    private void BluetoothOnOffProcess() {
        try {
            if (is_checked) {
                is_checked = true;
                if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, BLUETOOTH_STATE_CODE);
                    BluetoothOnStatus();
                }
            } else {
                is_checked = false;
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.disable();
                }
                BluetoothOffStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls this activity's
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, AppStarterActivity.this);
    }

    /**
     * Activity Permission
     **/
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Resumes whichever action last set action_name, so the most recent tap wins. Example:
        // after a tap on the devices tile and a grant of scan and connect,
        // BluetoothDevicesActivity opens.
        if (action_name.equalsIgnoreCase(BLUETOOTH_FINDER)) {
            BluetoothFinderScreen();
        } else if (action_name.equalsIgnoreCase(BLUETOOTH_DEVICES)) {
            BluetoothDevicesScreen();
        } else if (action_name.equalsIgnoreCase(BLUETOOTH_INFO)) {
            BluetoothInfoScreen();
        } else if (action_name.equalsIgnoreCase(BLUETOOTH_ON_OFF)) {
            BluetoothOnOffProcess();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a toast; action_name is kept, and the action runs again only when the user taps
        // again.
        AppManagerClass.ErrorToast(AppStarterActivity.this, "Please enable bluetooth connect permission!");
    }

    /**
     * Set Activity
     **/
    private void BluetoothFinderScreen() {
        startActivity(new Intent(AppStarterActivity.this, SearchDevicesActivity.class));
    }

    private void BluetoothDevicesScreen() {
        // Clears AppConstants.is_inner_ad_show before the devices list opens; the other screens
        // leave it unchanged.
        AppConstants.is_inner_ad_show = false;
        startActivity(new Intent(AppStarterActivity.this, BluetoothDevicesActivity.class));
    }

    private void BluetoothInfoScreen() {
        startActivity(new Intent(AppStarterActivity.this, BluetoothInfoActivity.class));
    }

    private void InfoScreen() {
        startActivity(new Intent(AppStarterActivity.this, AppSettingsActivity.class));
    }

    /**
     * Bluetooth Logic
     **/
    private void BluetoothOnStatus() {
        // Changes only the switch and the label, shown as the status string followed by " : ON".
        // It does not change is_checked or the adapter.
        switch_on_off.setChecked(true);
        txt_bluetooth_status.setText(getResources().getString(R.string.lbl_bluetooth_status) + " : " + "ON");
    }

    private void BluetoothOffStatus() {
        switch_on_off.setChecked(false);
        txt_bluetooth_status.setText(getResources().getString(R.string.lbl_bluetooth_status) + " : " + "OFF");
    }

    /**
     * Runs after the enable prompt returns. It ignores resultCode and queries the adapter
     * directly. A disabled adapter gets the OFF views but leaves is_checked alone. An enabled
     * adapter sets is_checked and shows a toast, but does not redraw the views, which
     * BluetoothOnOffProcess already set to ON.
     */
    private void CheckBlueToothState() {
        if (bluetoothAdapter == null) {
            AppManagerClass.ErrorToast(this, "Bluetooth not Supported!");
        } else if (!bluetoothAdapter.isEnabled()) {
            BluetoothOffStatus();
        } else if (bluetoothAdapter.isDiscovering()) {
            is_checked = true;
            AppManagerClass.InfoToast(this, "Bluetooth is currently in device discovery process!");
        } else {
            is_checked = true;
            AppManagerClass.SuccessToast(this, "Bluetooth is Enabled!");
        }
    }

    public void DefaultBluetoothStatus() {
        // A missing adapter is shown the same way as a disabled one.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            BluetoothOnStatus();
        } else {
            BluetoothOffStatus();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only BLUETOOTH_STATE_CODE and request code 5 are handled here. For code 5, result 180
        // sets the flag and result 1 clears it, and any other result code is ignored.
        if (requestCode == BLUETOOTH_STATE_CODE) {
            CheckBlueToothState();
        } else if (requestCode == 5 && resultCode == 180) {
            isBtnDeviceVisible = true;
        } else if (requestCode == 5 && resultCode == 1) {
            isBtnDeviceVisible = false;
        }
    }

    public void ViewLocationDialog() {
        // A title-less dialog on the transparent style. With the cancel row hidden, Okay is the
        // only button shown.
        final Dialog conform_dialog = new Dialog(AppStarterActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.app_dialog_conform);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        RelativeLayout rel_continue = conform_dialog.findViewById(R.id.dialog_conform_rel_continue);
        RelativeLayout rel_cancel = conform_dialog.findViewById(R.id.dialog_conform_rel_cancel);
        TextView txt_continue = conform_dialog.findViewById(R.id.dialog_conform_txt_continue);
        TextView txt_cancel = conform_dialog.findViewById(R.id.dialog_conform_txt_cancel);
        String message = getResources().getString(R.string.location_help_text);
        txt_header.setText("Why location permission required?");
        txt_message.setText(message);
        txt_continue.setText("Okay");
        txt_cancel.setText("Cancel");
        rel_cancel.setVisibility(View.GONE);
        rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only Okay stores the flag. Closing the dialog any other way leaves it unset, so
                // the dialog comes back on the next creation.
                AppPref.setIsFirstDialog(AppStarterActivity.this, true);
                conform_dialog.dismiss();
            }
        });
        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    public void onResume() {
        super.onResume();
        try {
            // Registered on the first resume only. Any failure is swallowed so the ad step still
            // runs.
            if (!is_receiver_registered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bluetoothStateBroadcastReceiver, filter);
                is_receiver_registered = true;
            }
        } catch (Exception e) {
        }
        // Runs on every resume, so the consent check and the native ad request repeat each time
        // this screen comes back to the front.
        AdMobProcess();
    }

    private void AdMobProcess() {
        // The cast needs the application object to be an AppManagerCPPClass, or a
        // ClassCastException follows. onPause and onDestroy use the field set here, and onResume
        // always comes before them.
        AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass) getApplication();

        // When offline there is no consent check and no ad.
        if (AppManagerClass.isOnline(AppStarterActivity.this)) {
            final ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(AppStarterActivity.this);//Consent SDK for EU Request
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // Loads the ad whatever the EEA result is, passing consentSDK on to the
                    // display call.
                    LoadNativeAd(consentSDK);
                }
            });
        }
    }

    private void LoadNativeAd(ConsentSDK consentSDK) {
        RelativeLayout app_ad_layout = findViewById(R.id.app_ad_layout);
        FrameLayout native_ad_layout = findViewById(R.id.native_ad_layout);
        // Inflated with no parent and handed, together with both containers, to
        // DisplayAdMobNativeAd, which places it.
        NativeAdView native_ad_view = (NativeAdView) getLayoutInflater().inflate(R.layout.hub_native_ad_layout, null);
        AppManagerCPPClass.DisplayAdMobNativeAd(AppStarterActivity.this, native_ad_layout, app_ad_layout, native_ad_view, consentSDK);
    }

    protected void onPause() {
        super.onPause();
        // Pauses the ad through the shared application object stored in AdMobProcess.
        AppManagerCPPClass.app_cpp_class.PauseNativeAd();
    }

    protected void onDestroy() {
        super.onDestroy();
        AppManagerCPPClass.app_cpp_class.DestroyNativeAd();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag guards the call.
        if (is_receiver_registered) {
            unregisterReceiver(bluetoothStateBroadcastReceiver);
        }
        // Cleared only while it still points at this instance, so a newer instance stored by a
        // later creation is not lost.
        if (starter_activity == this) {
            starter_activity = null;
        }
    }

    public void onBackPressed() {
        // Back goes to the exit screen instead of just closing this one.
        AppExitScreen();
    }

    private void AppExitScreen() {
        startActivity(new Intent(AppStarterActivity.this, AppExitActivity.class));
        finish();
        // The exit transition is applied after finish, so it affects the switch to
        // AppExitActivity.
        AppManagerClass.overridePendingTransitionExit(AppStarterActivity.this);
    }
}
