package com.belririo.bluetoothinfo.devicefinder;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

/**
 * Shared flags and the device helpers that several screens use.
 */
public class AppConstants {
    public static boolean is_inner_ad_show = false;
    public static boolean unlocked = false;

    /**
     * Removes the bond of device; removeBond is a hidden API, so it is called via reflection.
     */
    public static void UnpairDevice(BluetoothDevice device, int position) throws Exception {
        device.getClass().getMethod("removeBond").invoke(device);
    }

    /**
     * The icon for a BluetoothClass major device class.
     */
    public static int GetDeviceIcon(int major_class) {
        switch (major_class) {
            case BluetoothClass.Device.Major.COMPUTER:
                return R.drawable.ic_device_computer;
            case BluetoothClass.Device.Major.PHONE:
                return R.drawable.ic_device_phone;
            case BluetoothClass.Device.Major.NETWORKING:
                return R.drawable.ic_device_networking;
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return R.drawable.ic_device_audio_video;
            case BluetoothClass.Device.Major.PERIPHERAL:
                return R.drawable.ic_device_peripheral;
            case BluetoothClass.Device.Major.IMAGING:
                return R.drawable.ic_device_imaging;
            case BluetoothClass.Device.Major.WEARABLE:
                return R.drawable.ic_device_wearable;
            case BluetoothClass.Device.Major.TOY:
                return R.drawable.ic_device_toy;
            case BluetoothClass.Device.Major.HEALTH:
                return R.drawable.ic_device_health;
            default:
                return R.drawable.ic_device_other;
        }
    }

    /**
     * The name of a BluetoothClass major device class.
     */
    public static String GetDeviceTypeName(int major_class) {
        switch (major_class) {
            case BluetoothClass.Device.Major.COMPUTER:
                return "Computer";
            case BluetoothClass.Device.Major.PHONE:
                return "Phone";
            case BluetoothClass.Device.Major.NETWORKING:
                return "Networking";
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return "Audio / Video";
            case BluetoothClass.Device.Major.PERIPHERAL:
                return "Peripheral";
            case BluetoothClass.Device.Major.IMAGING:
                return "Imaging";
            case BluetoothClass.Device.Major.WEARABLE:
                return "Wearable";
            case BluetoothClass.Device.Major.TOY:
                return "Toy";
            case BluetoothClass.Device.Major.HEALTH:
                return "Health";
            default:
                return "Other";
        }
    }
}
