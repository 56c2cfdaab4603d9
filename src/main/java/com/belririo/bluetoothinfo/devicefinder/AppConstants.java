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
     * Removes the bond of device; removeBond is a hidden API, so it is called via reflection. It
     * throws when the platform refuses.
     */
    public static void UnpairDevice(BluetoothDevice device, int position) throws Exception {
        if (!(Boolean) device.getClass().getMethod("removeBond").invoke(device)) {
            throw new IllegalStateException("removeBond refused");
        }
    }

    /**
     * The major device classes that have their own icon and name; any other gets the last ones.
     */
    private static final int[] MAJOR_CLASSES = {BluetoothClass.Device.Major.COMPUTER, BluetoothClass.Device.Major.PHONE,
            BluetoothClass.Device.Major.NETWORKING, BluetoothClass.Device.Major.AUDIO_VIDEO,
            BluetoothClass.Device.Major.PERIPHERAL, BluetoothClass.Device.Major.IMAGING,
            BluetoothClass.Device.Major.WEARABLE, BluetoothClass.Device.Major.TOY, BluetoothClass.Device.Major.HEALTH};
    private static final int[] DEVICE_ICONS = {R.drawable.ic_device_computer, R.drawable.ic_device_phone,
            R.drawable.ic_device_networking, R.drawable.ic_device_audio_video, R.drawable.ic_device_peripheral,
            R.drawable.ic_device_imaging, R.drawable.ic_device_wearable, R.drawable.ic_device_toy,
            R.drawable.ic_device_health, R.drawable.ic_device_other};
    private static final String[] DEVICE_TYPE_NAMES = {"Computer", "Phone", "Networking", "Audio / Video", "Peripheral",
            "Imaging", "Wearable", "Toy", "Health", "Other"};

    private static int KindIndex(int major_class) {
        int index = 0;
        while (index < MAJOR_CLASSES.length && MAJOR_CLASSES[index] != major_class) {
            index++;
        }
        return index;
    }

    /**
     * The major device class of device, or UNCATEGORIZED when it reports none.
     */
    public static int GetMajorClass(BluetoothDevice device) {
        BluetoothClass bluetooth_class = device.getBluetoothClass();
        return bluetooth_class != null ? bluetooth_class.getMajorDeviceClass() : BluetoothClass.Device.Major.UNCATEGORIZED;
    }

    /**
     * The icon for a BluetoothClass major device class.
     */
    public static int GetDeviceIcon(int major_class) {
        return DEVICE_ICONS[KindIndex(major_class)];
    }

    /**
     * The name of a BluetoothClass major device class.
     */
    public static String GetDeviceTypeName(int major_class) {
        return DEVICE_TYPE_NAMES[KindIndex(major_class)];
    }
}
