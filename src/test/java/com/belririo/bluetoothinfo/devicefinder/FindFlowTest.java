/*
 * Robolectric tests of the find flow. SearchDevicesActivity merges classic discovery, LE scan
 * results and bonded devices into one list, and a tapped row opens DeviceFinderActivity.
 * FoundDoneActivity can then close the whole flow. The tests feed results through found and
 * leResult and call later(ROUND) between phases. The finder checks map signal strength to a status
 * hint, a distance, a gauge value and vibration, and check that these clear when results stop.
 */
package com.belririo.bluetoothinfo.devicefinder;

import static com.belririo.bluetoothinfo.devicefinder.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belririo.bluetoothinfo.devicefinder.classes.MyBluetoothDevice;
import com.github.anastr.speedviewlib.PointerSpeedometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FindFlowTest {
    /**
     * Time passed to later after feeding results or starting a refresh, so one search round can
     * complete.
     */
    private static final int ROUND = 12000;
    private final BluetoothDevice speaker = device("00:11:22:33:44:01", "Speaker", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER);
    private final BluetoothDevice band = device("00:11:22:33:44:02", "Band", BluetoothClass.Device.WEARABLE_WRIST_WATCH);
    private final BluetoothDevice phone = device("00:11:22:33:44:03", "Phone", BluetoothClass.Device.PHONE_SMART);

    /**
     * Hands a fake LE result to every scan callback registered on the shadow LE scanner, with
     * callback type 0, no scan record and timestamp 0. If no LE scan is registered, the loop does
     * nothing.
     */
    private static void leResult(BluetoothDevice device, int rssi) {
        Set<ScanCallback> callbacks = shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks();
        for (ScanCallback callback : callbacks) {
            callback.onScanResult(0, new ScanResult(device, null, rssi, 0));
        }
    }

    /**
     * Four results for three MACs: the bonded phone, the speaker seen by both classic discovery
     * and LE, and the LE-only band. The list is expected to show three rows.
     */
    private SearchDevicesActivity searchWithThreeDevices() {
        bluetoothOn();
        bonded(phone);
        shadowOf(adapter()).setBondedDevices(Set.of(phone));
        SearchDevicesActivity search = Robolectric.buildActivity(SearchDevicesActivity.class).setup().get();
        found(speaker, -50);
        leResult(band, -70);
        leResult(speaker, -48);
        later(ROUND);
        return search;
    }

    @Test
    public void searchListsClassicLeAndBondedDevicesOnceAndRefreshScansAgain() {
        SearchDevicesActivity search = searchWithThreeDevices();
        RecyclerView list = search.findViewById(R.id.search_rv_devices);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(search.getString(R.string.lbl_found_devices), text(search, R.id.search_txt_status));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_rel_refresh).getVisibility());

        // Refresh hides itself while the new round runs. Only the speaker is reported again and
        // the band is not, so two rows are expected.
        search.findViewById(R.id.search_rel_refresh).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.search_rel_refresh).getVisibility());
        found(speaker, -60);
        later(ROUND);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_rel_refresh).getVisibility());
    }

    @Test
    public void searchClosesWhenBluetoothOrLocationIsOff() {
        // Bluetooth is left off, so after one round the search screen finishes with
        // RESULT_FIRST_USER. The second half repeats this with Bluetooth on but location disabled.
        ActivityController<SearchDevicesActivity> bluetooth_off = Robolectric.buildActivity(SearchDevicesActivity.class).setup();
        later(ROUND);
        assertTrue(bluetooth_off.get().isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(bluetooth_off.get()).getResultCode());

        bluetoothOn();
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        SearchDevicesActivity location_off = Robolectric.buildActivity(SearchDevicesActivity.class).setup().get();
        later(ROUND);
        assertTrue(location_off.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(location_off).getResultCode());
    }

    @Test
    public void tappingAListedDeviceOpensTheFinderForIt() {
        AppConstants.unlocked = false;
        SearchDevicesActivity search = searchWithThreeDevices();
        // Row 1 is expected to be the speaker. Its name travels in the NAME extra, and the finder
        // built from that Intent shows the audio/video type and icon.
        row(search.findViewById(R.id.search_rv_devices), 1).performClick();
        Intent finder_intent = nextStarted(search);
        assertEquals(DeviceFinderActivity.class.getName(), finder_intent.getComponent().getClassName());
        assertEquals("Speaker", finder_intent.getStringExtra("NAME"));

        Activity finder = Robolectric.buildActivity(DeviceFinderActivity.class, finder_intent).setup().get();
        assertEquals("Speaker", text(finder, R.id.finder_txt_device_name));
        assertEquals("Audio / Video", text(finder, R.id.finder_txt_device_type));
        assertEquals(R.drawable.ic_device_audio_video,
                shadowOf(((ImageView) finder.findViewById(R.id.finder_img_device_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(finder.getString(R.string.hint_5), text(finder, R.id.finder_txt_status));
    }

    /**
     * Registers the device through AppHelper.SelectDevice and passes its MAC, name, rssi and
     * classic type as extras.
     */
    private Activity finder(BluetoothDevice device, int rssi) {
        bluetoothOn();
        AppHelper.SelectDevice(device, new MyBluetoothDevice(device.getName(), device.getAddress(), rssi, BluetoothDevice.DEVICE_TYPE_CLASSIC));
        Intent intent = new Intent(app(), DeviceFinderActivity.class).putExtra("mac", device.getAddress())
                .putExtra("NAME", device.getName()).putExtra("rssi", rssi).putExtra("type", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return Robolectric.buildActivity(DeviceFinderActivity.class, intent).setup().get();
    }

    @Test
    public void finderFollowsTheSignalAndClearsWhenTheDeviceIsGone() {
        // At -85 the finder starts on hint_2, with the gauge at 25 and no vibration.
        Activity finder = finder(speaker, -85);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        PointerSpeedometer gauge = finder.findViewById(R.id.finder_speed_pointer_meter);
        assertEquals(finder.getString(R.string.hint_2), text(finder, R.id.finder_txt_status));
        assertEquals(25, gauge.getSpeed(), 0);
        assertFalse(shadowOf(vibrator).isVibrating());

        // At -50 the status moves to hint_5 and the distance reads 0.35 m, which is getRange's
        // 10^((-59+50)/20) = 10^-0.45 ≈ 0.355. The gauge reads 83 and the vibration lasts 1000 ms,
        // rising to 2000 ms at -35.
        found(speaker, -50);
        assertEquals(finder.getString(R.string.hint_5), text(finder, R.id.finder_txt_status));
        assertEquals("0.35 m", text(finder, R.id.finder_txt_distance));
        assertEquals(83, gauge.getSpeed(), 0);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        found(speaker, -35);
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());

        // Two rounds with no new result are expected to reset the status to hint_0 and empty the
        // distance.
        later(ROUND);
        later(ROUND);
        assertEquals(finder.getString(R.string.hint_0), text(finder, R.id.finder_txt_status));
        assertEquals("", text(finder, R.id.finder_txt_distance));
    }

    @Test
    public void finderPairsClosesWithBluetoothAndHidesPairOnceBonded() {
        shadowOf(speaker).setCreatedBond(true);
        Activity finder = finder(speaker, -60);
        View pair = finder.findViewById(R.id.finder_rel_pair);
        assertEquals(View.VISIBLE, pair.getVisibility());
        pair.performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, speaker.getBondState());
        // The two broadcasts differ only in their middle argument. Pair is expected to stay after
        // the BOND_NONE one and hide after the BOND_BONDING one.
        bondState(speaker, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
        assertEquals(View.VISIBLE, pair.getVisibility());
        bondState(speaker, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        assertEquals(View.GONE, pair.getVisibility());

        // Turning the adapter off finishes the finder with result code 1, the value of
        // RESULT_FIRST_USER.
        adapterState(BluetoothAdapter.STATE_OFF);
        assertTrue(finder.isFinishing());
        assertEquals(1, shadowOf(finder).getResultCode());
    }

    @Test
    public void foundScreenClosesTheWholeFlowAfterTenSecondsUnlessLeftFirst() {
        SearchDevicesActivity search = searchWithThreeDevices();
        Activity finder = finder(speaker, -60);
        // A FoundDoneActivity left with back and destroyed before its ten seconds pass must not
        // close the other screens. A second one left open closes search, finder and itself once
        // the ten seconds run out.
        ActivityController<FoundDoneActivity> left = Robolectric.buildActivity(FoundDoneActivity.class).setup();
        left.get().onBackPressed();
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();
        later(10000);
        assertFalse(search.isFinishing());
        assertFalse(finder.isFinishing());

        Activity found = Robolectric.buildActivity(FoundDoneActivity.class).setup().get();
        later(10000);
        assertTrue(search.isFinishing());
        assertTrue(finder.isFinishing());
        assertTrue(found.isFinishing());
    }

    @Test
    public void rangeGrowsAsTheSignalWeakensAndDevicesMatchByMac() {
        // -59 is the one-metre reading, so 10^0 gives 1.00 m, and -79 gives 10^(20/20) = 10.00 m.
        // Equality compares only the MAC and ignores name, rssi and type.
        assertEquals("1.00 m", new MyBluetoothDevice("a", "m", -59, 1).getRange());
        assertEquals("10.00 m", new MyBluetoothDevice("a", "m", -79, 1).getRange());
        assertEquals("", new MyBluetoothDevice("a", "m", Short.MIN_VALUE, 1).getRange());
        assertEquals(new MyBluetoothDevice("a", "m", -40, 1), new MyBluetoothDevice("b", "m", -90, 2));
        assertNotEquals(new MyBluetoothDevice("a", "m", -40, 1), new MyBluetoothDevice("a", "n", -40, 1));
    }

    @Test
    public void deviceKindsMapToTheirIconAndNameAndOthersToOther() {
        // Known major classes map to their own icon and name; uncategorized and misc fall back to
        // the Other entries.
        assertEquals(R.drawable.ic_device_health, AppConstants.GetDeviceIcon(BluetoothClass.Device.Major.HEALTH));
        assertEquals("Computer", AppConstants.GetDeviceTypeName(BluetoothClass.Device.Major.COMPUTER));
        assertEquals(R.drawable.ic_device_other, AppConstants.GetDeviceIcon(BluetoothClass.Device.Major.UNCATEGORIZED));
        assertEquals("Other", AppConstants.GetDeviceTypeName(BluetoothClass.Device.Major.MISC));
    }
}
