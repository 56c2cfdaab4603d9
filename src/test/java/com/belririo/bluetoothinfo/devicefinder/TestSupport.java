/*
 * Static helpers shared by the Robolectric tests. They grant permissions and enable the shadow
 * adapter, build remote devices with a name and class, and mark them bonded. They also send
 * Bluetooth broadcasts, then run the main looper so receivers have acted before a test asserts.
 * All of them act on the one shared application and default adapter, so state set by one call
 * holds for later calls in the same test.
 */
package com.belririo.bluetoothinfo.devicefinder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** What the system would do around the app: adapter, devices, broadcasts and time. */
final class TestSupport {
    /**
     * grantAll grants exactly these four; a test that needs one missing denies it afterwards, as
     * PairedDevicesTest does with BLUETOOTH_CONNECT.
     */
    static final String[] ALL_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    static void grantAll() {
        shadowOf(app()).grantPermissions(ALL_PERMISSIONS);
    }

    /**
     * Grants permissions and marks the shadow adapter enabled. It sends no state-change broadcast;
     * adapterState does that.
     */
    static void bluetoothOn() {
        grantAll();
        shadowOf(adapter()).setEnabled(true);
    }

    static BluetoothDevice device(String mac, String name, int device_class) {
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // BluetoothClass is not publicly constructible, so it is built reflectively from the int
        // class, for example WEARABLE_WRIST_WATCH.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, device_class)));
        return device;
    }

    static void bonded(BluetoothDevice device) {
        // Sets both the created-bond flag and BOND_BONDED. The device must still be added to the
        // adapter's bonded set separately.
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
    }

    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Delivery runs on the main looper, so idle lets the receivers handle the broadcast before
        // this returns.
        idle();
    }

    /**
     * RSSI is put as a short, the type ACTION_FOUND carries, so a receiver reading a short extra
     * finds it; for example, -60 arrives as (short) -60.
     */
    static void found(BluetoothDevice device, int rssi) {
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
    }

    static void adapterState(int state) {
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    static void bondState(BluetoothDevice device, int previous, int state) {
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long millis) {
        // Advances the main looper clock by millis and runs whatever came due, for example a
        // runnable posted with a 5000 ms delay once later(5000) is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent nextStarted(Activity activity) {
        // Pops the next started intent from the shadow, so each call returns a later start, or
        // null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The row views of a list, laid out as the screen would. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView binds no rows before layout, so it is measured and laid out at a fixed
        // 1080 by 1920. A position that did not fit gives a null holder, and reading itemView then
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
