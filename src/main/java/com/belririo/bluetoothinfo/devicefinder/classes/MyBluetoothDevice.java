package com.belririo.bluetoothinfo.devicefinder.classes;

import java.util.Locale;

/**
 * One scanned device with its latest signal reading. Short.MIN_VALUE as rssi means no reading
 * (a paired device seen in no scan). Two entries are the same device when their MACs match.
 */
public class MyBluetoothDevice {
    /**
     * Signal strength at one metre, and the path-loss exponent of open space, for getRange.
     */
    private static final int RSSI_AT_ONE_METER = -59;
    private static final double PATH_LOSS_EXPONENT = 2.0;

    private final String name;
    private final String mac;
    private final int rssi;
    private final int type;

    public MyBluetoothDevice(String name, String mac, int rssi, int type) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public int getType() {
        return type;
    }

    /**
     * The distance estimated from the rssi by the log-distance path-loss model, for example
     * "1.00 m" at -59 and "10.00 m" at -79; empty when there is no reading.
     */
    public String getRange() {
        if (rssi == Short.MIN_VALUE) {
            return "";
        }
        double meters = Math.pow(10, (RSSI_AT_ONE_METER - rssi) / (10 * PATH_LOSS_EXPONENT));
        return String.format(Locale.US, "%.2f m", meters);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MyBluetoothDevice && mac != null && mac.equals(((MyBluetoothDevice) other).mac);
    }

    @Override
    public int hashCode() {
        return mac != null ? mac.hashCode() : 0;
    }
}
