/*
 * Shows details of the phone's own Bluetooth adapter: name, address, scan mode, discovery and
 * on/off state, plus the service UUIDs it reports and the profile names they match. SetContentView
 * registers the state receiver, asks for the adapter to be turned on, fills the short-ID table and
 * then shows the info. The receiver and onActivityResult show it again once the adapter is on, so
 * each pass rebuilds the lists. Each UUID goes to SetProfile, which looks up four characters of it
 * in uuidMapList. Every resume loads a banner and creates a new interstitial manager, and back
 * requests that interstitial.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belririo.bluetoothinfo.devicefinder.appads.AppInterstitialAdsManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BluetoothInfoActivity extends AppCompatActivity {

    /**
     * Set in SetContentView, so it holds whichever instance was created last; cleared when that
     * instance is destroyed.
     */
    public static Activity bluetooth_info_activity;
    Animation push_animation;
    TextView txt_name, txt_address, txt_scan_mode, txt_discovering, txt_state,
            txt_profile_supported, txt_uuid;

    /**
     * Keys are four uppercase hex characters in the same form SetProfile cuts them out. Several
     * keys share a name (HSP, ESDP, Basic Printing(BPP) - Direct), so the same label can appear
     * more than once in the profile list. The table is filled in SetContentView before the first
     * lookup.
     */
    HashMap<String, String> uuidMapList = new HashMap<>();
    /**
     * Shared by EnableBluetooth, SetBluetoothDeviceInfo and CheckBlueToothState; null means
     * getDefaultAdapter found no adapter on this device.
     */
    BluetoothAdapter bluetooth_adapter;

    /**
     * Request code that links the enable request started in EnableBluetooth to the check in
     * onActivityResult; results with any other code are ignored there.
     */
    int BLUETOOTH_STATE_CODE = 1001;

    /**
     * Replaced on every onResume; onBackPressed falls back to PreviousScreen only while it is
     * still null, before the first resume.
     */
    AppInterstitialAdsManager mInterstitialAdManager;

    /**
     * Shows the adapter's info again each time it reports STATE_ON, for an adapter that turns on
     * after the screen has opened. Registered in SetContentView, unregistered in onDestroy.
     */
    private final BroadcastReceiver bluetooth_state_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra defaults to ERROR, which never equals STATE_ON.
            // Intermediate states such as turning on or turning off are ignored too, so only the
            // final on state refreshes the fields.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                SetBluetoothDeviceInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_bluetooth_info);
        bluetooth_info_activity = BluetoothInfoActivity.this;
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;

        push_animation = AnimationUtils.loadAnimation(BluetoothInfoActivity.this, R.anim.button_push);

        AppToolBar();

        txt_name = findViewById(R.id.bluetooth_info_txt_name);
        txt_address = findViewById(R.id.bluetooth_info_txt_address);
        txt_scan_mode = findViewById(R.id.bluetooth_info_txt_scan_mode);
        txt_discovering = findViewById(R.id.bluetooth_info_txt_discovering);
        txt_state = findViewById(R.id.bluetooth_info_txt_state);
        txt_profile_supported = findViewById(R.id.bluetooth_info_txt_profile_supported);
        txt_uuid = findViewById(R.id.bluetooth_info_txt_uuid_list);

        // Registered before EnableBluetooth runs, so a STATE_ON broadcast that follows the
        // enable() call on older versions is not missed.
        registerReceiver(bluetooth_state_receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // the profile map must be filled before the UUIDs are looked up
        EnableBluetooth();
        // EnableBluetooth has already assigned bluetooth_adapter, so SetBluetoothDeviceInfo reuses
        // it. The adapter turns on later: below API 33 enable() only starts it, and on 33+ the
        // request answers later. bluetooth_state_receiver and CheckBlueToothState show the
        // adapter's info again once it is on.
        SetUUIDHashMap();
        SetBluetoothDeviceInfo();

    }

    public void SetBluetoothDeviceInfo() {

        // The adapter is fetched here only if nothing has set it yet, which also keeps this method
        // usable when it is called on its own.
        if(bluetooth_adapter == null) {
            bluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
        }
        // A device without Bluetooth has no adapter; the fields then keep their layout text.
        if(bluetooth_adapter == null) {
            return;
        }

        String name = bluetooth_adapter.getName();
        String address = bluetooth_adapter.getAddress();

        int scan_mode = bluetooth_adapter.getScanMode();
        boolean is_discovering = bluetooth_adapter.isDiscovering();
        boolean is_enable = bluetooth_adapter.isEnabled();

        // These five fields are written even when the adapter is off; only the UUID and profile
        // lists below need the adapter to be on.
        txt_name.setText(name);
        txt_address.setText(address);
        // Scan modes not listed in getScanModeName show as an empty string.
        txt_scan_mode.setText(getScanModeName(scan_mode));
        txt_discovering.setText((is_discovering) ? "True" : "False");
        txt_state.setText((is_enable) ? "On" : "Off");

        // isEnabled is read again here instead of reusing is_enable. While the adapter is off,
        // both lists keep whatever text they already had, which is the layout text on the first
        // pass.
        if(bluetooth_adapter.isEnabled()) {

            // Each call lists them anew, so showing the info again does not repeat them.
            txt_uuid.setText("");
            txt_profile_supported.setText("");
            try {
                // getUuids is hidden, so it is called through reflection
                Method method = BluetoothAdapter.class.getDeclaredMethod("getUuids", (Class<?>[]) null);
                // The null parameter-type and argument arrays select and call the no-argument form
                // of the method. A failed lookup or call is only logged, and both lists then stay
                // empty from the reset above.
                ParcelUuid[] parcelUuid = (ParcelUuid[]) method.invoke(bluetooth_adapter, (Object[]) null);

                // Each UUID is appended to txt_uuid and then passed to SetProfile, so both lists
                // grow in step. A UUID with no table entry adds a line to the UUID list only.
                for (ParcelUuid key : parcelUuid) {

                    // Trimming removes the newline the first append put in front. Example: after
                    // the first UUID the text is "\nA"; on the next pass it is read back as "A"
                    // and becomes "A\nB". With a single UUID the leading newline remains.
                    String uuid_list = txt_uuid.getText().toString().trim();

                    txt_uuid.setText(uuid_list + "\n" + key.getUuid().toString());
                    SetProfile(key.getUuid().toString());
                }
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Runs once per instance, before the first SetBluetoothDeviceInfo. Keys are written in
     * uppercase because SetProfile upper-cases the key it looks up.
     */
    private void SetUUIDHashMap() {

        uuidMapList.put("1101", "Serial Port(SPP)");
        uuidMapList.put("1102", "LAN Access");
        uuidMapList.put("1103", "Dial-up Networking(DUN)");
        uuidMapList.put("1104", "SYNC - IrMC");
        uuidMapList.put("1105", "OPP");
        uuidMapList.put("1106", "FTP");
        uuidMapList.put("1107", "SYNC - IrMC Command");
        uuidMapList.put("1108", "HSP");
        uuidMapList.put("1109", "Cordless Telephony(CTP)");
        uuidMapList.put("110A", "A2DP - SRC");
        uuidMapList.put("110B", "A2DP - SNK");
        uuidMapList.put("110C", "AVRCP - TG");
        uuidMapList.put("110D", "A2DP");
        uuidMapList.put("110E", "AVRCP");
        uuidMapList.put("110F", "AVRCP - CT");
        uuidMapList.put("1110", "Intercom Profile(ICP)");
        uuidMapList.put("1111", "FAX");
        uuidMapList.put("1112", "HSP");
        uuidMapList.put("1113", "WAP");
        uuidMapList.put("1114", "WAP_CLIENT");
        uuidMapList.put("1115", "Personal Area Networking(PAN) - PANU");
        uuidMapList.put("1116", "Personal Area Networking(PAN) - NAP");
        uuidMapList.put("1117", "Personal Area Networking(PAN) - GN");
        uuidMapList.put("1118", "Basic Printing(BPP) - Direct");
        uuidMapList.put("1119", "Basic Printing(BPP) - Reference");
        uuidMapList.put("111A", "Basic Imaging(BIP)");
        uuidMapList.put("111B", "Basic Imaging(BIP) - Imaging Responder");
        uuidMapList.put("111C", "Basic Imaging(BIP) - Imaging Automotive Archive");
        uuidMapList.put("111D", "Basic Imaging(BIP) - Imaging Referenced Objects");
        uuidMapList.put("111E", "HFP");
        uuidMapList.put("111F", "HFP - Audio Gateway");
        uuidMapList.put("1120", "Basic Printing(BPP) - Direct");
        uuidMapList.put("1121", "Basic Printing(BPP) - Reflected UI");
        uuidMapList.put("1122", "Basic Printing(BPP)");
        uuidMapList.put("1123", "Basic Printing(BPP)- Printing Status");
        uuidMapList.put("1124", "HID");
        uuidMapList.put("1125", "HCRP");
        uuidMapList.put("1126", "HCRP - Print");
        uuidMapList.put("1127", "HCRP - Scan");
        uuidMapList.put("1128", "Common ISDN Access(CIP)");
        uuidMapList.put("112D", "SAP");
        uuidMapList.put("112E", "Phonebook Access(PBAP) - PCE");
        uuidMapList.put("112F", "Phonebook Access(PBAP) - PSE");
        uuidMapList.put("1130", "Phonebook Access(PBAP)");
        uuidMapList.put("1131", "HSP");
        uuidMapList.put("1132", "Message Access(MAP) - Server");
        uuidMapList.put("1133", "Message Access(MAP) - Notification");
        uuidMapList.put("1134", "Message Access(MAP)");
        uuidMapList.put("1135", "GNSS");
        uuidMapList.put("1136", "GNSS - Server");
        uuidMapList.put("1137", "3D Synchronization(3DSP) - Display");
        uuidMapList.put("1138", "3D Synchronization(3DSP) - Glasses");
        uuidMapList.put("1139", "3D Synchronization(3DSP) - Sync ");
        uuidMapList.put("113A", "Multi-Profile Specification(MPS)");
        uuidMapList.put("113B", "Multi-Profile Specification(MPS)");
        uuidMapList.put("113C", "Calendar, Task, and Notes(CTN) - Access");
        uuidMapList.put("113D", "Calendar, Task, and Notes(CTN) - Notification");
        uuidMapList.put("113E", "Calendar, Task, and Notes(CTN)");
        uuidMapList.put("1200", "Device Identification(DID)");
        uuidMapList.put("1201", "Generic Networking");
        uuidMapList.put("1202", "Generic FileTransfer");
        uuidMapList.put("1203", "Generic Audio");
        uuidMapList.put("1204", "Generic Telephony");
        uuidMapList.put("1205", "ESDP");
        uuidMapList.put("1206", "ESDP");
        uuidMapList.put("1300", "ESDP");
        uuidMapList.put("1301", "ESDP");
        uuidMapList.put("1302", "ESDP");
        uuidMapList.put("1303", "Video Distribution(VDP) - SRC");
        uuidMapList.put("1304", "Video Distribution(VDP) - SNK");
        uuidMapList.put("1305", "Video Distribution(VDP)");
        uuidMapList.put("1400", "Health Device(HDP)");
        uuidMapList.put("1401", "Health Device(HDP) - SRC");
        uuidMapList.put("1402", "Health Device(HDP) - SNK");
        uuidMapList.put("1800", "Generic Access");
        uuidMapList.put("1801", "Generic Attribute");
        uuidMapList.put("1802", "Immediate Alert");
        uuidMapList.put("1803", "Link Loss");
        uuidMapList.put("1804", "Tx Power");
        uuidMapList.put("1805", "Current Time Service");
        uuidMapList.put("1806", "Reference Time Update Service");
        uuidMapList.put("1807", "Next DST Change Service");
        uuidMapList.put("1808", "Glucose");
        uuidMapList.put("1809", "Health Thermometer");
        uuidMapList.put("180A", "Device Information");
        uuidMapList.put("180D", "Heart Rate");
        uuidMapList.put("180E", "Phone Alert Status Service");
        uuidMapList.put("180F", "Battery Service");
        uuidMapList.put("1810", "Blood Pressure");
        uuidMapList.put("1811", "Alert Notification Service");
        uuidMapList.put("1812", "GATT - HID");
        uuidMapList.put("1813", "Scan Parameters");
        uuidMapList.put("1814", "Running Speed and Cadence");
        uuidMapList.put("1815", "Automation IO");
        uuidMapList.put("1816", "Cycling Speed and Cadence");
        uuidMapList.put("1818", "Cycling Power");
        uuidMapList.put("1819", "Location and Navigation");
        uuidMapList.put("181A", "Environmental Sensing");
        uuidMapList.put("181B", "Body Composition");
        uuidMapList.put("181C", "User Data");
        uuidMapList.put("181D", "Weight Scale");
        uuidMapList.put("181E", "Bond Management Service");
        uuidMapList.put("181F", "Continuous Glucose Monitoring");
        uuidMapList.put("1820", "Internet Protocol Support Service");
        uuidMapList.put("1821", "Indoor Positioning");
        uuidMapList.put("1822", "Pulse Oximeter Service");
        uuidMapList.put("1823", "HTTP Proxy");
        uuidMapList.put("1824", "Transport Discovery");
        uuidMapList.put("1825", "Object Transfer Service");
        uuidMapList.put("1826", "Fitness Machine");
        uuidMapList.put("1827", "Mesh Provisioning Service");
        uuidMapList.put("1828", "Mesh Proxy Service");
        uuidMapList.put("1829", "Reconnection Configuration");
        uuidMapList.put("183A", "Insulin Delivery");

    }

    public void SetProfile(String uuid) {

        // UUID.toString always gives 36 characters, so characters 4 to 7 always exist. Example:
        // 0000110b-0000-1000-8000-00805f9b34fb gives 110b, which becomes 110B below and maps to
        // A2DP - SNK.
        String sub_string = uuid.substring(4,8);

        if(sub_string != null) {

            // Needed because UUID.toString writes hex digits in lowercase while the table keys are
            // uppercase; without this, letter-bearing IDs such as 110B would never match.
            String short_id = sub_string.toUpperCase();

            // IDs that are not in the table are skipped without adding a line.
            if(uuidMapList.containsKey(short_id)) {
                // Uses the same read-trim-append pattern as the UUID list, so only a single-entry
                // profile list keeps a leading newline.
                String profiles = txt_profile_supported.getText().toString().trim();
                txt_profile_supported.setText(profiles + "\n" + uuidMapList.get(short_id));
            }
        }

    }

    /**
     * If the adapter is off, API 33 and above ask the user through the system enable request, and
     * the answer arrives in onActivityResult. Below 33 the adapter is switched on directly without
     * asking. With no adapter at all, CheckBlueToothState says that Bluetooth is not supported.
     */
    public void EnableBluetooth() {

        // Fetched again on every call, overwriting any earlier value of the shared field.
        bluetooth_adapter = BluetoothAdapter.getDefaultAdapter();

        if(bluetooth_adapter == null) {
            CheckBlueToothState();
        }
        else if(!bluetooth_adapter.isEnabled()) {

            // for android 33 or upper
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Intent enable_intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enable_intent, BLUETOOTH_STATE_CODE);
            }
            else {
                // below android 33
                bluetooth_adapter.enable();
            }
        }
    }

    @Override
    public void onActivityResult(int request_code, int result_code, Intent intent) {
        super.onActivityResult(request_code, result_code, intent);

        // The result code is ignored; whether the user agreed is read from the adapter itself in
        // CheckBlueToothState.
        if (request_code == BLUETOOTH_STATE_CODE) {
            CheckBlueToothState();
        }

    }

    /**
     * Shows the adapter's info again and toasts the current state after the enable request. If the
     * adapter is still off, for example because the request was declined, nothing is shown.
     */
    private void CheckBlueToothState(){

        // This branch is reached from EnableBluetooth when no adapter exists, because the enable
        // request is never started in that case.
        if (bluetooth_adapter == null){
            AppManagerClass.ErrorToast(BluetoothInfoActivity.this, "Bluetooth not Supported!");
        }
        else {
            if (bluetooth_adapter.isEnabled()) {
                SetBluetoothDeviceInfo();

                // Discovery takes priority: an enabled adapter that is discovering gets the info
                // toast, and any other enabled adapter gets the success toast.
                if (bluetooth_adapter.isDiscovering()) {
                    AppManagerClass.InfoToast(BluetoothInfoActivity.this,
                            "Bluetooth is currently in device discovery process!");
                }
                else {
                    AppManagerClass.SuccessToast(BluetoothInfoActivity.this,
                            "Bluetooth is Enabled!");
                }
            }
        }
    }

    private void AppToolBar() {
        //init toolbar
        Toolbar app_tool_bar = findViewById(R.id.app_tool_bar);
        TextView txt_toolbar_title_1 = findViewById(R.id.toolbar_txt_title_1);
        TextView txt_toolbar_title_2 = findViewById(R.id.toolbar_txt_title_2);

        txt_toolbar_title_1.setText(getResources().getString(R.string.lbl_header_bluetooth));
        txt_toolbar_title_2.setText(getResources().getString(R.string.lbl_header_info));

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

        switch (item.getItemId()) {
            // The up arrow enabled in AppToolBar arrives as android.R.id.home and follows the same
            // interstitial-and-finish path as the system back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so returning to this screen reloads the banner and replaces the
        // interstitial manager.
        AppAdsProcess();
    }

    private void AppAdsProcess() {

        LoadBannerAd();
        InitInterstitialAd();
    }

    private void LoadBannerAd(){

        RelativeLayout rel_ad_layout = findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.DisplayAdMobBannerAd(BluetoothInfoActivity.this, rel_ad_layout);
    }

    private void InitInterstitialAd() {

        mInterstitialAdManager = new AppInterstitialAdsManager(BluetoothInfoActivity.this) {
            @Override
            public void onInterstitialAdSuccess() {
                // A successful ad leads to PreviousScreen and so to finish; a failed ad does
                // nothing here, and the back press itself still continues in onBackPressed.
                PreviousScreen();
            }

            @Override
            public void onInterstitialAdFailed() {

            }
        };
    }

    @Override
    public void onBackPressed() {

        // Unlike the device-list screen, no shared flag is checked here: once a resume has created
        // the manager, back always requests the interstitial. super.onBackPressed then runs in
        // both branches with no exit animation.
        if(mInterstitialAdManager != null){
            // show interstitial ad
            mInterstitialAdManager.ShowInterstitialAd(BluetoothInfoActivity.this);
        }
        else {
            PreviousScreen();
        }

        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    private void PreviousScreen() {

        // Set to true before finishing, as SetContentView also does when the screen opens.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in SetContentView; each runs once per instance.
        unregisterReceiver(bluetooth_state_receiver);
        // A newer instance may already have overwritten the static reference; clearing it only
        // when it still points here leaves that newer reference in place.
        if(bluetooth_info_activity == this) {
            bluetooth_info_activity = null;
        }
    }

    public String getScanModeName(int scanMode) {

        String result = "";
        // Example: SCAN_MODE_CONNECTABLE_DISCOVERABLE returns "CONNECTABLE_DISCOVERABLE", and
        // SCAN_MODE_NONE returns "NONE".
        switch (scanMode) {
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                result = "CONNECTABLE";
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                result = "CONNECTABLE_DISCOVERABLE";
                break;
            case BluetoothAdapter.SCAN_MODE_NONE:
                result = "NONE";
                break;
        }
        return result;
    }

}
