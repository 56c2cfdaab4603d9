/*
 * Shows a list of MyBluetoothDevice entries that UpdateScanDevices replaces in full after each
 * scan result. Each row looks up the platform device by its MAC to choose an icon for its major
 * class. A tap stores the entry in AppHelper and then calls
 * SearchDevicesActivity.DeviceFinderScreen, in that order.
 */
package com.belririo.bluetoothinfo.devicefinder.adapters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belririo.bluetoothinfo.devicefinder.AppConstants;
import com.belririo.bluetoothinfo.devicefinder.AppHelper;
import com.belririo.bluetoothinfo.devicefinder.R;
import com.belririo.bluetoothinfo.devicefinder.SearchDevicesActivity;
import com.belririo.bluetoothinfo.devicefinder.classes.MyBluetoothDevice;

import java.util.ArrayList;

/**
 * The scanned devices, a row each with name, MAC, signal and distance, and an icon for its kind.
 * A tap selects the device and opens the finder for it.
 */
public class BluetoothScanAdapter extends RecyclerView.Adapter<BluetoothScanAdapter.ScanHolder> {
    private final Context context;
    /**
     * A list owned by the adapter; the constructor and UpdateScanDevices copy into it, so later
     * changes to the caller's list show only after the next update.
     */
    private final ArrayList<MyBluetoothDevice> devices = new ArrayList<>();

    public BluetoothScanAdapter(Context context, ArrayList<MyBluetoothDevice> devices) {
        this.context = context;
        this.devices.addAll(devices);
    }

    public void UpdateScanDevices(ArrayList<MyBluetoothDevice> scanned_devices) {
        devices.clear();
        devices.addAll(scanned_devices);
        // Rebinds every row, since a new round may add, drop or reorder any of them.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ScanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ScanHolder(LayoutInflater.from(context).inflate(R.layout.row_search_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ScanHolder holder, int position) {
        final MyBluetoothDevice device = devices.get(position);
        // getRemoteDevice builds a platform device from the MAC text, so its class can choose the
        // icon.
        final BluetoothDevice bluetooth_device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getMac());
        holder.img_icon.setImageResource(AppConstants.GetDeviceIcon(AppConstants.GetMajorClass(bluetooth_device)));
        holder.txt_name.setText(device.getName());
        holder.txt_mac.setText(device.getMac());
        // Short.MIN_VALUE marks an entry with no reading, such as a bonded device added without a
        // scan result, and shows the no-signal label. Any other value shows as, for example, "-60
        // dBm" followed by the entry's range text.
        holder.txt_signal.setText(device.getRssi() == Short.MIN_VALUE
                ? context.getString(R.string.lbl_no_signal) : device.getRssi() + " dBm  " + device.getRange());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs before the screen call, so the finder opened next reads this device from
                // AppHelper.
                AppHelper.SelectDevice(bluetooth_device, device);
                SearchDevicesActivity.DeviceFinderScreen();
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class ScanHolder extends RecyclerView.ViewHolder {
        final ImageView img_icon;
        final TextView txt_name, txt_mac, txt_signal;

        ScanHolder(View view) {
            super(view);
            img_icon = view.findViewById(R.id.row_search_img_icon);
            txt_name = view.findViewById(R.id.row_search_txt_name);
            txt_mac = view.findViewById(R.id.row_search_txt_mac);
            txt_signal = view.findViewById(R.id.row_search_txt_signal);
        }
    }
}
