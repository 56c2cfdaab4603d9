/*
 * Runs the scan rounds on a main-thread handler. startScan calls StartRound, which starts the
 * enabled sources and posts end_round after the deadline. end_round stops the sources, takes a
 * copy of the map, empties it and, while scanning is still true, posts the next start after the
 * pause before handing the copy on. The broadcast receiver and the LE callback both go through
 * AddDevice, which replaces the entry for a MAC. The receiver is registered on the activity given
 * to onResume, so onPause must run before that activity goes away.
 */
package com.belririo.bluetoothinfo.devicefinder.classes;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.belririo.bluetoothinfo.devicefinder.bluetooth.BluetoothController;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Scans in rounds. A round collects classic discovery results, LE scan results and, when asked,
 * the bonded devices, one entry per MAC with its latest reading; at the round's end the list goes
 * to the scan listener, and while scanning the next round starts after the LE pause. Readings of
 * the watched MAC are handed on at once. The activity given to onResume is the scan and state
 * listener while it is resumed.
 */
public class BluetoothManager {

    /**
     * Gets each round's list, and also each new reading of the watched MAC as it arrives.
     */
    public interface BluetoothScanListener {
        void onScanFinished(ArrayList<MyBluetoothDevice> devices);
    }

    public interface BluetoothStateListener {
        void bluetoothOn();

        void bluetoothOff();
    }

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by MAC; a LinkedHashMap keeps first-seen order, and putting to an existing key
     * replaces the reading without moving the entry.
     */
    private final LinkedHashMap<String, MyBluetoothDevice> devices = new LinkedHashMap<>();
    /**
     * The three source flags choose what StartRound starts; scanning decides whether end_round
     * posts another round.
     */
    private boolean scanning_classic, scanning_le, scanning_paired, scanning;
    /**
     * A round lasts 12000 ms, which is 12 seconds, unless setDiscoveryDeadline changes it.
     */
    private int discovery_deadline = 12000;
    /**
     * With 0, the next round is posted with no delay.
     */
    private long pause_le_cycle = 0;
    private String watch_mac;
    private Context receiver_context;
    private BluetoothScanListener scan_listener;
    private BluetoothStateListener state_listener;

    private final Runnable end_round = new Runnable() {
        @Override
        public void run() {
            StopRound();
            // The copy is taken before clearing, so the listener gets this round's devices while
            // the map starts the next round empty.
            ArrayList<MyBluetoothDevice> found = new ArrayList<>(devices.values());
            devices.clear();
            // The next round is posted before the listener runs, so a listener that calls stopScan
            // removes it again.
            if (scanning) {
                handler.postDelayed(start_round, pause_le_cycle);
            }
            if (scan_listener != null) {
                scan_listener.onScanFinished(found);
            }
        }
    };

    private final Runnable start_round = new Runnable() {
        @Override
        public void run() {
            StartRound();
        }
    };

    private final ScanCallback le_callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            AddDevice(result.getDevice(), result.getRssi());
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Classic results carry the RSSI as a short extra; when it is missing,
                // Short.MIN_VALUE stands for no signal, as it does for bonded devices.
                AddDevice(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) && state_listener != null) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    state_listener.bluetoothOn();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    state_listener.bluetoothOff();
                }
            }
        }
    };

    public void setScanningClassic(boolean scanning_classic) {
        this.scanning_classic = scanning_classic;
    }

    public void setScanningLE(boolean scanning_le) {
        this.scanning_le = scanning_le;
    }

    public void setScanningPaired(boolean scanning_paired) {
        this.scanning_paired = scanning_paired;
    }

    /**
     * How long one round lasts, in milliseconds.
     */
    public void setDiscoveryDeadline(int discovery_deadline) {
        this.discovery_deadline = discovery_deadline;
    }

    /**
     * The pause between rounds, in milliseconds.
     */
    public void setPauseLECycle(long pause_le_cycle) {
        this.pause_le_cycle = pause_le_cycle;
    }

    public void setWatchMac(String watch_mac) {
        this.watch_mac = watch_mac;
    }

    public void clearDevices() {
        devices.clear();
    }

    public void startScan() {
        // Stops any running round first, so two end_round posts never overlap.
        stopScan();
        scanning = true;
        StartRound();
    }

    public void stopScan() {
        scanning = false;
        // Removing both callbacks ends the cycle even during the pause between rounds.
        handler.removeCallbacks(start_round);
        handler.removeCallbacks(end_round);
        StopRound();
    }

    public void onResume(Activity activity) {
        // Drops any earlier registration first, so calling onResume twice doesn't register the
        // receiver twice.
        onPause(activity);
        // Set only when the activity implements the interface; otherwise it stays null and those
        // events are dropped.
        scan_listener = activity instanceof BluetoothScanListener ? (BluetoothScanListener) activity : null;
        state_listener = activity instanceof BluetoothStateListener ? (BluetoothStateListener) activity : null;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        activity.registerReceiver(receiver, filter);
        receiver_context = activity;
    }

    public void onPause(Activity activity) {
        // Unregisters from the context given to the last onResume, not from the argument.
        if (receiver_context != null) {
            receiver_context.unregisterReceiver(receiver);
            receiver_context = null;
        }
        scan_listener = null;
        state_listener = null;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isLocationEnabled(Context context) {
        LocationManager location_manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // API 28 added one location switch; older versions count location as on when the GPS or
        // network provider is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return location_manager.isLocationEnabled();
        }
        return location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Whether an A2DP device is connected.
     */
    public static boolean getIsA2dpReady() {
        BluetoothAdapter bluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
        return bluetooth_adapter != null
                && bluetooth_adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * With Bluetooth off the round still ends, so the listener learns of it.
     */
    private void StartRound() {
        if (isBluetoothEnabled()) {
            if (scanning_paired) {
                // A bonded device already seen this round keeps its reading; any other enters with
                // Short.MIN_VALUE as having no signal.
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    if (!devices.containsKey(device.getAddress())) {
                        AddDevice(device, Short.MIN_VALUE);
                    }
                }
            }
            if (scanning_classic) {
                adapter.startDiscovery();
            }
            BluetoothLeScanner le_scanner = adapter.getBluetoothLeScanner();
            // The LE scanner can be null, for example while the adapter is turning off; the LE
            // part is then skipped for this round.
            if (scanning_le && le_scanner != null) {
                le_scanner.startScan(le_callback);
            }
        }
        // Posted even with Bluetooth off, so end_round still delivers a list and, while scanning,
        // keeps the cycle going.
        handler.postDelayed(end_round, discovery_deadline);
    }

    private void StopRound() {
        // With Bluetooth off there is nothing running to cancel; otherwise both sources are
        // stopped whatever the flags say.
        if (!isBluetoothEnabled()) {
            return;
        }
        adapter.cancelDiscovery();
        BluetoothLeScanner le_scanner = adapter.getBluetoothLeScanner();
        if (le_scanner != null) {
            le_scanner.stopScan(le_callback);
        }
    }

    private void AddDevice(BluetoothDevice device, int rssi) {
        String mac = device.getAddress();
        // Replaces any earlier entry, so a bonded device that discovery later reports gets its
        // real RSSI.
        devices.put(mac, new MyBluetoothDevice(BluetoothController.getDeviceName(device), mac, rssi, device.getType()));
        // Reports the whole map at once without waiting for the round to end, so the listener gets
        // each new reading of the watched device as it arrives.
        if (mac.equals(watch_mac) && scan_listener != null) {
            scan_listener.onScanFinished(new ArrayList<>(devices.values()));
        }
    }
}
