/*
 * Robolectric tests of the paired-devices screen. Each test enables Bluetooth, bonds two fake
 * devices and opens the list by clicking the hub activity's paired-devices entry. It then drives
 * the list rows and the confirm dialog, and checks item counts, bond states, toasts and started
 * intents. The shadow adapter's bonded set must be filled before the hub is clicked: with an empty
 * set the hub starts nothing and shows a toast instead.
 */
package com.belririo.bluetoothinfo.devicefinder;

import static com.belririo.bluetoothinfo.devicefinder.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PairedDevicesTest {
    /**
     * Each device has its own address and class. They become bonded only in pairedListOfTwo.
     */
    private final BluetoothDevice watch = device("00:11:22:33:44:21", "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH);
    private final BluetoothDevice laptop = device("00:11:22:33:44:22", "Laptop", BluetoothClass.Device.COMPUTER_LAPTOP);

    /**
     * Returns the intent the hub started after the click, or null when it started none;
     * bluetoothOn grants all permissions first.
     */
    private Intent openPairedList() {
        bluetoothOn();
        Activity hub = Robolectric.buildActivity(BluetoothDevicesActivity.class).setup().get();
        hub.findViewById(R.id.devices_rel_paired_devices).performClick();
        return nextStarted(hub);
    }

    private RecyclerView pairedListOfTwo() {
        bonded(watch);
        bonded(laptop);
        // The bonded set is a Set, so row order is not fixed. The tests read a row's name rather
        // than assume Watch comes first.
        shadowOf(adapter()).setBondedDevices(Set.of(watch, laptop));
        Intent intent = openPairedList();
        assertEquals(PairDevicesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PairDevicesActivity.class, intent).setup().get().findViewById(R.id.paired_list);
    }

    @Test
    public void pairedDevicesListsTheBondedOnesOrShowsTheEmptyError() {
        assertEquals(2, pairedListOfTwo().getAdapter().getItemCount());

        // This reuses the same application state with the set cleared, so the second open finds no
        // bonded devices.
        shadowOf(adapter()).setBondedDevices(Set.of());
        assertNull(openPairedList());
        assertEquals("No paired devices found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpairRemovesTheBondAndTheRowOnlyWhenConfirmed() {
        RecyclerView list = pairedListOfTwo();
        row(list, 0).findViewById(R.id.row_paired_rel_unpair).performClick();
        // Cancelling the dialog must leave both rows in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_rel_cancel).performClick();
        assertEquals(2, list.getAdapter().getItemCount());

        // The name is read before unpairing because row 0 afterwards shows the other device.
        String first = name(row(list, 0));
        row(list, 0).findViewById(R.id.row_paired_rel_unpair).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_rel_continue).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // The removed row's name picks its device, since set order decided which device came
        // first.
        assertEquals(BluetoothDevice.BOND_NONE, (first.equals("Watch") ? watch : laptop).getBondState());
        assertEquals("Device unpaired successfully!", ShadowToast.getTextOfLatestToast());

        View unpair = row(list, 0).findViewById(R.id.row_paired_rel_unpair);
        // In the failure case, the remaining device's shadow throws SecurityException and
        // BLUETOOTH_CONNECT is denied, so the unpair must keep the row and show the error toast.
        shadowOf(first.equals("Watch") ? laptop : watch).setShouldThrowSecurityExceptions(true);
        shadowOf(app()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        unpair.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_rel_continue).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Could not unpair the device!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findOpensTheFinderForThatRowsDevice() {
        RecyclerView list = pairedListOfTwo();
        String name = name(row(list, 1));
        row(list, 1).findViewById(R.id.row_paired_rel_find_device).performClick();
        // The paired-devices activity starts the finder, and that activity is the list's context.
        Intent finder = nextStarted((Activity) list.getContext());
        assertEquals(DeviceFinderActivity.class.getName(), finder.getComponent().getClassName());
        // The extras keys differ in case, NAME and mac, and the test expects them exactly so.
        assertEquals(name, finder.getStringExtra("NAME"));
        assertEquals((name.equals("Watch") ? watch : laptop).getAddress(), finder.getStringExtra("mac"));
        assertEquals(name, text(Robolectric.buildActivity(DeviceFinderActivity.class, finder).setup().get(), R.id.finder_txt_device_name));
    }

    /**
     * Reads the device name shown in a row, which must be a TextView.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.row_paired_txt_name)).getText().toString();
    }
}
