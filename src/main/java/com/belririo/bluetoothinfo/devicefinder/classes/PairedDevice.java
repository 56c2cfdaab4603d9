/*
 * Wraps one BluetoothDevice so it can travel in an Intent as a Parcelable. writeToParcel writes
 * the device with the caller's flags, and CREATOR rebuilds a PairedDevice by reading it back
 * through the protected Parcel constructor, so the two must read and write in the same order.
 * Senders build one with the empty constructor and setDevice.
 */
package com.belririo.bluetoothinfo.devicefinder.classes;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bonded device, passed to the paired-devices screen in an Intent.
 */
public class PairedDevice implements Parcelable {
    private BluetoothDevice device;

    public PairedDevice() {
    }

    protected PairedDevice(Parcel in) {
        // BluetoothDevice's class loader is passed so the nested Parcelable can be read back.
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    public static final Creator<PairedDevice> CREATOR = new Creator<PairedDevice>() {
        @Override
        public PairedDevice createFromParcel(Parcel in) {
            return new PairedDevice(in);
        }

        @Override
        public PairedDevice[] newArray(int size) {
            return new PairedDevice[size];
        }
    };

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
    }
}
