/*
 * An abstract adapter over a list of PairedDevice that the caller owns. Each row shows the name,
 * or the address when there is no name, and the address. Both buttons share one listener, which
 * passes the row's current position and the clicked view to the subclass's
 * onPairedDevicesAdapterClickItem.
 */
package com.belririo.bluetoothinfo.devicefinder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belririo.bluetoothinfo.devicefinder.R;
import com.belririo.bluetoothinfo.devicefinder.bluetooth.BluetoothController;
import com.belririo.bluetoothinfo.devicefinder.classes.PairedDevice;

import java.util.ArrayList;

/**
 * A row per paired device; taps on its find and unpair buttons reach onPairedDevicesAdapterClickItem.
 */
public abstract class PairedDevicesAdapter extends RecyclerView.Adapter<PairedDevicesAdapter.PairedHolder> {
    private final Context context;
    /**
     * The caller's own list is kept, not a copy, so its changes show once the caller notifies the
     * adapter.
     */
    private final ArrayList<PairedDevice> paired_devices;

    public PairedDevicesAdapter(Context context, ArrayList<PairedDevice> paired_devices) {
        this.context = context;
        this.paired_devices = paired_devices;
    }

    /**
     * The view is the button that was pressed, so the subclass can tell find from unpair by its
     * id.
     */
    public abstract void onPairedDevicesAdapterClickItem(int position, View v);

    @NonNull
    @Override
    public PairedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PairedHolder(LayoutInflater.from(context).inflate(R.layout.row_paired_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PairedHolder holder, int position) {
        PairedDevice paired_device = paired_devices.get(position);
        holder.txt_name.setText(BluetoothController.getDeviceName(paired_device.getDevice()));
        holder.txt_address.setText(paired_device.getDevice().getAddress());
        // One listener serves both buttons; passing the clicked view is what lets the subclass
        // tell them apart.
        View.OnClickListener click_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it follows moves, and is NO_POSITION when
                // the row is being removed.
                onPairedDevicesAdapterClickItem(holder.getAdapterPosition(), view);
            }
        };
        holder.rel_find_device.setOnClickListener(click_listener);
        holder.rel_unpair.setOnClickListener(click_listener);
    }

    @Override
    public int getItemCount() {
        return paired_devices.size();
    }

    static class PairedHolder extends RecyclerView.ViewHolder {
        final TextView txt_name, txt_address;
        final View rel_find_device, rel_unpair;

        PairedHolder(View view) {
            super(view);
            txt_name = view.findViewById(R.id.row_paired_txt_name);
            txt_address = view.findViewById(R.id.row_paired_txt_address);
            rel_find_device = view.findViewById(R.id.row_paired_rel_find_device);
            rel_unpair = view.findViewById(R.id.row_paired_rel_unpair);
        }
    }
}
