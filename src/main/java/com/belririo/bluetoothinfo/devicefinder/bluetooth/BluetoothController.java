/*
 * Wraps the adapter for one activity and routes five system broadcasts to
 * BluetoothScanClassicAdapter. The receiver is registered in the constructor and stays registered
 * until close, so close must run before the activity is destroyed. When Bluetooth is off,
 * turnOnBluetoothAndScheduleDiscovery sets a flag and enables the adapter, and the receiver starts
 * discovery once the state turns on. pair starts a bond, and the bond-state broadcast later
 * reports the result.
 */
package com.belririo.bluetoothinfo.devicefinder.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belririo.bluetoothinfo.devicefinder.adapters.BluetoothScanClassicAdapter;

/**
 * Runs classic discovery and pairing for a screen. It listens to discovery start and finish,
 * devices found, bond state changes and adapter state, and hands each to the list adapter.
 */
public class BluetoothController {
    private final Activity activity;
    private final BluetoothAdapter bluetooth_adapter;
    private final BluetoothScanClassicAdapter scan_adapter;
    /**
     * Set only by turnOnBluetoothAndScheduleDiscovery and cleared when the adapter reports
     * STATE_ON.
     */
    private boolean discovery_scheduled = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                scan_adapter.onDiscoveryStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scan_adapter.onDiscoveryFinished();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                scan_adapter.onDeviceFound(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // BONDING is a step along the way; any other new state ends the attempt, and only
                // BONDED counts as success, so NONE after a refused pairing is reported as a
                // failure.
                if (state != BluetoothDevice.BOND_BONDING) {
                    scan_adapter.onBondEnded(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE),
                            state == BluetoothDevice.BOND_BONDED);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON
                    && discovery_scheduled) {
                // Cleared before discovery starts, so later on events don't start it again.
                discovery_scheduled = false;
                startDiscovery();
            }
        }
    };

    public BluetoothController(Activity activity, BluetoothAdapter bluetooth_adapter, BluetoothScanClassicAdapter scan_adapter) {
        this.activity = activity;
        this.bluetooth_adapter = bluetooth_adapter;
        this.scan_adapter = scan_adapter;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        activity.registerReceiver(receiver, filter);
    }

    public boolean isBluetoothEnabled() {
        // Also false when the device has no Bluetooth adapter at all.
        return bluetooth_adapter != null && bluetooth_adapter.isEnabled();
    }

    /**
     * Turns the adapter on; discovery starts once it reports that it is on.
     */
    public void turnOnBluetoothAndScheduleDiscovery() {
        discovery_scheduled = true;
        // enable returns before the adapter is on; the STATE_ON branch of the receiver starts
        // discovery.
        bluetooth_adapter.enable();
    }

    public boolean isDiscovering() {
        return bluetooth_adapter.isDiscovering();
    }

    public void startDiscovery() {
        bluetooth_adapter.startDiscovery();
    }

    public void cancelDiscovery() {
        if (bluetooth_adapter != null) {
            bluetooth_adapter.cancelDiscovery();
        }
    }

    public boolean isAlreadyPaired(BluetoothDevice device) {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * Starts a bond with device; false when it could not be started.
     */
    public boolean pair(BluetoothDevice device) {
        // The result only says whether the request started; whether the bond succeeds arrives
        // later as a bond-state broadcast.
        return device.createBond();
    }

    public static String getDeviceName(BluetoothDevice device) {
        String name = device.getName();
        // Falls back to the address when the name is null or empty, so no row shows a blank name.
        return name != null && !name.isEmpty() ? name : device.getAddress();
    }

    public void close() {
        activity.unregisterReceiver(receiver);
    }
}
