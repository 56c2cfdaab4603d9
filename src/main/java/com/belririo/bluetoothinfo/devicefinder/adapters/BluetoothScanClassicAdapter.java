/*
 * Holds devices from classic discovery and turns the callbacks that BluetoothController forwards
 * into listener calls. onDeviceFound adds a device only if its address is new, cleanView empties
 * the list, and the end of discovery or of a bond attempt is passed on to the listener. Rows show
 * the device name, or its address when it has no name, plus a paired label read from the bond
 * state at bind time.
 */
package com.belririo.bluetoothinfo.devicefinder.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belririo.bluetoothinfo.devicefinder.R;
import com.belririo.bluetoothinfo.devicefinder.bluetooth.BluetoothController;
import com.belririo.bluetoothinfo.devicefinder.interfaces.ListInteractionListener;

import java.util.ArrayList;

/**
 * The devices found by classic discovery, each once, with their name, address and whether they
 * are paired. Discovery and bond events reach the listener from here.
 */
public class BluetoothScanClassicAdapter extends RecyclerView.Adapter<BluetoothScanClassicAdapter.DeviceHolder> {
    private final Context context;
    private final ListInteractionListener<BluetoothDevice> listener;
    /**
     * Filled only by onDeviceFound and emptied only by cleanView.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();

    public BluetoothScanClassicAdapter(Context context, ListInteractionListener<BluetoothDevice> listener) {
        this.context = context;
        this.listener = listener;
    }

    public void onDiscoveryStarted() {
        listener.startLoading();
    }

    public void onDiscoveryFinished() {
        // Reports whether anything was found; discovery that ends with an empty list passes false.
        listener.endLoading(!devices.isEmpty());
    }

    public void onDeviceFound(BluetoothDevice device) {
        // Checks addresses one by one, so a device that discovery reports several times is listed
        // once; each check costs a pass over the list.
        for (BluetoothDevice listed : devices) {
            if (listed.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the paired labels match the new bond states, then lets the listener
     * report the result.
     */
    public void onBondEnded(BluetoothDevice device, boolean bonded) {
        notifyDataSetChanged();
        listener.endLoadingWithDialog(bonded, device);
    }

    public void cleanView() {
        devices.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceHolder(LayoutInflater.from(context).inflate(R.layout.row_classic_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        final BluetoothDevice device = devices.get(position);
        holder.txt_name.setText(BluetoothController.getDeviceName(device));
        holder.txt_address.setText(device.getAddress());
        holder.txt_paired.setText(device.getBondState() == BluetoothDevice.BOND_BONDED
                ? R.string.lbl_paired : R.string.lbl_not_paired);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time, so it is the row's current position
                // rather than the one it had when bound.
                listener.onItemClick(device, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView txt_name, txt_address, txt_paired;

        DeviceHolder(View view) {
            super(view);
            txt_name = view.findViewById(R.id.row_classic_txt_name);
            txt_address = view.findViewById(R.id.row_classic_txt_address);
            txt_paired = view.findViewById(R.id.row_classic_txt_paired);
        }
    }
}
