/*
 * Robolectric tests of the Bluetooth info screen. They set the adapter's name, address, scan mode
 * and state, build BluetoothInfoActivity, and read the text views it fills. The adapter-off cases
 * check that the screen asks for ACTION_REQUEST_ENABLE. They then check that it refreshes from
 * either the state broadcast or the activity result, without listing profiles twice when both
 * arrive. The class-wide shadow supplies a fixed UUID list, so the profile and UUID views have
 * content.
 */
package com.belririo.bluetoothinfo.devicefinder;

import static com.belririo.bluetoothinfo.devicefinder.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.ParcelUuid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothInfoTest.AdapterWithUuids.class)
public class BluetoothInfoTest {

    /** The adapter's reported UUIDs, which the host does not simulate. */
    @Implements(BluetoothAdapter.class)
    public static class AdapterWithUuids extends ShadowBluetoothAdapter {
        /**
         * Static and shared by every test's adapter. Two of these three ids are expected to yield
         * profile names, and all three appear in the UUID list, one per line.
         */
        static ParcelUuid[] uuids = {
                ParcelUuid.fromString("0000110a-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("0000abcd-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb")};

        @Implementation
        protected ParcelUuid[] getUuids() {
            return uuids;
        }
    }

    /**
     * Turns the adapter on and gives it the fixed name, address and discoverable scan mode that
     * the assertions compare against.
     */
    private void namedAdapterOn() {
        bluetoothOn();
        adapter().setName("Test phone");
        shadowOf(adapter()).setAddress("00:11:22:AA:BB:CC");
        shadowOf(adapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
    }

    @Test
    public void showsTheAdaptersNameAddressModeAndState() {
        namedAdapterOn();
        Activity info = Robolectric.buildActivity(BluetoothInfoActivity.class).setup().get();
        assertEquals("Test phone", text(info, R.id.bluetooth_info_txt_name));
        assertEquals("00:11:22:AA:BB:CC", text(info, R.id.bluetooth_info_txt_address));
        assertEquals("CONNECTABLE_DISCOVERABLE", text(info, R.id.bluetooth_info_txt_scan_mode));
        // Nothing has started discovery, so the discovering flag reads False.
        assertEquals("False", text(info, R.id.bluetooth_info_txt_discovering));
        assertEquals("On", text(info, R.id.bluetooth_info_txt_state));
    }

    @Test
    public void adapterOffIsAskedOnAndShownOnOnceItIs() {
        grantAll();
        Activity info = Robolectric.buildActivity(BluetoothInfoActivity.class).setup().get();
        assertEquals("Off", text(info, R.id.bluetooth_info_txt_state));
        // With the adapter off, the first activity the screen starts for a result is expected to
        // be the system enable request. The same Intent is fed back below as the result.
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        namedAdapterOn();
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("On", text(info, R.id.bluetooth_info_txt_state));
        assertEquals("Test phone", text(info, R.id.bluetooth_info_txt_name));
        assertEquals("Bluetooth is Enabled!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adapterTurningOnWhileTheRequestIsOpenShowsItsInfoOnce() {
        grantAll();
        Activity info = Robolectric.buildActivity(BluetoothInfoActivity.class).setup().get();
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        namedAdapterOn();
        // The state broadcast arrives while the enable request is still open, so the screen is
        // expected to fill in from the broadcast alone.
        adapterState(BluetoothAdapter.STATE_ON);
        assertEquals("On", text(info, R.id.bluetooth_info_txt_state));
        assertEquals("A2DP - SRC\nBattery Service", text(info, R.id.bluetooth_info_txt_profile_supported));

        // The late RESULT_OK must leave the profile text at two lines rather than four, and the
        // UUID list at three lines.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("A2DP - SRC\nBattery Service", text(info, R.id.bluetooth_info_txt_profile_supported));
        assertEquals(3, text(info, R.id.bluetooth_info_txt_uuid_list).split("\n").length);
    }

    @Test
    public void noBluetoothHardwareShowsNotSupported() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity info = Robolectric.buildActivity(BluetoothInfoActivity.class).setup().get();
        assertEquals("Bluetooth not Supported!", ShadowToast.getTextOfLatestToast());
        // With no adapter, the state view is expected to stay empty.
        assertEquals("", text(info, R.id.bluetooth_info_txt_state));
    }

    @Test
    public void knownShortIdsAddTheirProfileNamesOneALine() {
        namedAdapterOn();
        Activity info = Robolectric.buildActivity(BluetoothInfoActivity.class).setup().get();
        assertEquals("A2DP - SRC\nBattery Service", text(info, R.id.bluetooth_info_txt_profile_supported));
        assertEquals(3, text(info, R.id.bluetooth_info_txt_uuid_list).split("\n").length);
    }
}
