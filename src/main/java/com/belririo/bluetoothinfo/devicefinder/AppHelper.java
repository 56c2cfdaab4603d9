/*
 * Holds the finder's chosen device in static fields. SelectDevice fills all of them in one call
 * from a list entry and its platform BluetoothDevice, and they keep their defaults until a device
 * is chosen.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.belririo.bluetoothinfo.devicefinder.classes.MyBluetoothDevice;

/**
 * The device chosen for the finder, shared by the screens that choose it and the finder.
 */
public class AppHelper {
    public static String selected_device_name = "";
    public static String selected_device_Mac = "";
    /**
     * Short.MIN_VALUE is the value the scan list treats as having no signal reading.
     */
    public static int selected_device_Rssi = Short.MIN_VALUE;
    public static int selected_device_Type = BluetoothDevice.DEVICE_TYPE_UNKNOWN;
    public static int selected_device_class = BluetoothClass.Device.Major.UNCATEGORIZED;
    public static MyBluetoothDevice selected_device_bTDevice;
    public static BluetoothDevice bluetooth_device;
    public static boolean is_paired = false;

    /**
     * Records device, as listed in device_entry, as the selected one.
     */
    public static void SelectDevice(BluetoothDevice device, MyBluetoothDevice device_entry) {
        selected_device_bTDevice = device_entry;
        selected_device_name = device_entry.getName();
        selected_device_Mac = device_entry.getMac();
        selected_device_Rssi = device_entry.getRssi();
        selected_device_Type = device_entry.getType();
        // The class comes from the platform device, not from the entry, and is UNCATEGORIZED when
        // the device reports none.
        selected_device_class = AppConstants.GetMajorClass(device);
        bluetooth_device = device;
        // Taken from the bond state at the moment of selection.
        is_paired = device.getBondState() == BluetoothDevice.BOND_BONDED;
    }
}
