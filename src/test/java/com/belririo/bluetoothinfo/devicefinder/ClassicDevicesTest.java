/*
 * Robolectric tests of classic discovery. The hub screen opens ClassicDevicesActivity, whose
 * discovery results fill a RecyclerView and a device count while a progress bar shows. Bond
 * changes drive the pairing progress dialog and the unpair confirmation dialog. The tests also
 * cover turning the adapter on before discovery and cancelling discovery when the screen is left.
 */
package com.belririo.bluetoothinfo.devicefinder;

import static com.belririo.bluetoothinfo.devicefinder.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassicDevicesTest {
    /**
     * Two distinct MACs with different device classes. The headset is found twice below to check
     * that repeats collapse into one row.
     */
    private final BluetoothDevice headset = device("00:11:22:33:44:11", "Headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
    private final BluetoothDevice mouse = device("00:11:22:33:44:12", "Mouse", BluetoothClass.Device.PERIPHERAL_POINTING);

    /**
     * Gives three results for two devices: the headset at -60 then -55, and the mouse at -70. The
     * list must hold two rows, with the headset at row 0 and the mouse at row 1.
     */
    private ClassicDevicesActivity classicWithTwoDevices() {
        bluetoothOn();
        ClassicDevicesActivity classic = Robolectric.buildActivity(ClassicDevicesActivity.class).setup().get();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        found(headset, -60);
        found(mouse, -70);
        found(headset, -55);
        return classic;
    }

    @Test
    public void hubOpensWithBothEntriesAndClassicOpensItsScreen() {
        Activity hub = Robolectric.buildActivity(BluetoothDevicesActivity.class).setup().get();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.devices_rel_paired_devices).getVisibility());
        hub.findViewById(R.id.devices_rel_classic_devices).performClick();
        assertEquals(ClassicDevicesActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
    }

    @Test
    public void discoveryListsEachDeviceOnceAndTheCountFollows() {
        ClassicDevicesActivity classic = classicWithTwoDevices();
        assertTrue(adapter().isDiscovering());
        assertEquals(View.VISIBLE, classic.searching_progressBar.getVisibility());
        // Two rows, not three, because the repeated headset result adds no row; the count label
        // follows with "2".
        assertEquals(2, ((RecyclerView) classic.findViewById(R.id.classic_device_rv_devices)).getAdapter().getItemCount());
        assertEquals("2", classic.txt_total_devices.getText().toString());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(View.GONE, classic.searching_progressBar.getVisibility());
    }

    @Test
    public void withBluetoothOffTheScreenTurnsItOnThenDiscovers() {
        grantAll();
        // Bluetooth starts off here. The screen is expected to enable the adapter but not discover
        // until the STATE_ON broadcast arrives.
        Robolectric.buildActivity(ClassicDevicesActivity.class).setup();
        assertTrue(adapter().isEnabled());
        assertFalse(adapter().isDiscovering());
        adapterState(BluetoothAdapter.STATE_ON);
        assertTrue(adapter().isDiscovering());
    }

    @Test
    public void tappingAnUnpairedDevicePairsWithADialogUntilTheBondEnds() {
        ClassicDevicesActivity classic = classicWithTwoDevices();
        RecyclerView list = classic.findViewById(R.id.classic_device_rv_devices);
        // The mouse's shadow was never set to create a bond, so its pairing attempt fails and the
        // error toast is expected.
        row(list, 1).performClick();
        assertEquals("Error while pairing with Mouse!", ShadowToast.getTextOfLatestToast());

        // From here createBond on the headset succeeds, so tapping it shows the pairing dialog
        // until a bond-state change ends it.
        shadowOf(headset).setCreatedBond(true);
        row(list, 0).performClick();
        ProgressDialog pairing = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(pairing.isShowing());
        assertEquals("Pairing with Headset...", shadowOf(pairing).getMessage().toString());
        bondState(headset, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        assertFalse(pairing.isShowing());
    }

    @Test
    public void tappingAPairedDeviceAsksThenUnpairsOnlyOnUnpair() {
        ClassicDevicesActivity classic = classicWithTwoDevices();
        bonded(headset);
        View headset_row = row(classic.findViewById(R.id.classic_device_rv_devices), 0);
        headset_row.performClick();
        // Cancel must keep the bond; only Continue, tried next on the same row, removes it and
        // closes the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_rel_cancel).performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, headset.getBondState());

        headset_row.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_conform_rel_continue).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(BluetoothDevice.BOND_NONE, headset.getBondState());
    }

    @Test
    public void leavingTheScreenCancelsDiscovery() {
        ClassicDevicesActivity classic = classicWithTwoDevices();
        // Back finishes the screen and is expected to stop the discovery started in setup.
        classic.onBackPressed();
        assertTrue(classic.isFinishing());
        assertFalse(adapter().isDiscovering());
    }
}
