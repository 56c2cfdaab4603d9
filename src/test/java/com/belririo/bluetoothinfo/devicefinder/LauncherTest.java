/*
 * Robolectric tests of AppStarterActivity, the launcher. Its switch and status label follow the
 * adapter, permission prompts gate the switch and each feature tile, and back leads to an exit
 * screen. Bluetooth permission answers are fed by calling onRequestPermissionsResult with request
 * code 1002 and BLUETOOTH_PERMISSIONS_S. Location permission goes through the TedPermission
 * screen. Other tests follow the info icon to settings and the privacy page, check that the state
 * receiver is registered once, and check that the ad areas end hidden.
 */
package com.belririo.bluetoothinfo.devicefinder;

import static com.belririo.bluetoothinfo.devicefinder.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.rm.rmswitch.RMSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Whole label strings; the assertions compare the status text exactly.
     */
    private static final String STATUS_ON = "Bluetooth Status : ON";
    private static final String STATUS_OFF = "Bluetooth Status : OFF";

    private AppStarterActivity launch() {
        return Robolectric.buildActivity(AppStarterActivity.class).setup().get();
    }

    @Test
    public void launchShowsAdapterStateAndLocationDialogUntilOkay() {
        AppStarterActivity starter = launch();
        assertEquals(STATUS_OFF, text(starter, R.id.starter_ic_bluetooth_status));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Continue dismisses the location dialog shown at launch while Bluetooth is off.
        dialog.findViewById(R.id.dialog_conform_rel_continue).performClick();
        assertFalse(dialog.isShowing());

        // Clears recorded dialogs so the null check below sees only this second launch, which with
        // Bluetooth on is expected to show no dialog.
        ShadowDialog.reset();
        bluetoothOn();
        starter = launch();
        assertEquals(STATUS_ON, text(starter, R.id.starter_ic_bluetooth_status));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchAsksForPermissionThenEnablesOrDisables() {
        AppStarterActivity starter = launch();
        RMSwitch on_off = starter.findViewById(R.id.starter_switch_on_off);
        on_off.performClick();
        // On the test's SDK level the switch first asks for BLUETOOTH_SCAN. Denying both
        // permissions gives the connect-permission toast.
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(starter).getLastRequestedPermission().requestedPermissions[0]);
        starter.onRequestPermissionsResult(1002, AppStarterActivity.BLUETOOTH_PERMISSIONS_S,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please enable bluetooth connect permission!", ShadowToast.getTextOfLatestToast());

        // With permissions granted, the switch on an off adapter starts the system enable request.
        grantAll();
        on_off.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(starter).getNextStartedActivityForResult().intent.getAction());

        // With the adapter already on, a fresh launch's switch turns it off directly, and both the
        // switch and the label follow.
        shadowOf(adapter()).setEnabled(true);
        starter = launch();
        on_off = starter.findViewById(R.id.starter_switch_on_off);
        on_off.performClick();
        assertFalse(adapter().isEnabled());
        assertFalse(on_off.isChecked());
        assertEquals(STATUS_OFF, text(starter, R.id.starter_ic_bluetooth_status));
    }

    @Test
    public void switchBelowApi31TurnsOnWithTheWantedState() {
        grantAll();
        AppStarterActivity starter = launch();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to R only around the click and restored in finally, so later code
        // sees the real level. Below API 31 the switch requests enable, and the label is expected
        // to read ON right away.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            starter.findViewById(R.id.starter_switch_on_off).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(starter).getNextStartedActivityForResult().intent.getAction());
        assertEquals(STATUS_ON, text(starter, R.id.starter_ic_bluetooth_status));
    }

    @Test
    public void bluetoothSwitchedOutsideMovesSwitchAndLabel() {
        AppStarterActivity starter = launch();
        RMSwitch on_off = starter.findViewById(R.id.starter_switch_on_off);
        // State broadcasts from outside the app must move both the switch and the label.
        adapterState(BluetoothAdapter.STATE_ON);
        assertTrue(on_off.isChecked());
        assertEquals(STATUS_ON, text(starter, R.id.starter_ic_bluetooth_status));
        adapterState(BluetoothAdapter.STATE_OFF);
        assertFalse(on_off.isChecked());
        assertEquals(STATUS_OFF, text(starter, R.id.starter_ic_bluetooth_status));
    }

    @Test
    public void stateReceiverIsRegisteredOnceAndReleasedAtDestroy() {
        Intent state_changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        ActivityController<AppStarterActivity> starter = Robolectric.buildActivity(AppStarterActivity.class).setup();
        // Pausing and resuming twice must not add a second ACTION_STATE_CHANGED receiver, and
        // destroy must remove the one that exists.
        starter.pause().resume().pause().resume();
        assertEquals(1, shadowOf(app()).getReceiversForIntent(state_changed).size());
        starter.pause().stop().destroy();
        assertEquals(0, shadowOf(app()).getReceiversForIntent(state_changed).size());
    }

    @Test
    public void eachTileAsksLocationThenBluetoothPermissionThenOpensItsScreen() {
        // Set up once before the loop so the TedPermission screens built below can run.
        Robolectric.setupContentProvider(TedPermissionProvider.class);
        int[] tiles = {R.id.starter_lin_bluetooth_finder, R.id.starter_lin_bluetooth_devices, R.id.starter_lin_bluetooth_info};
        Class<?>[] screens = {SearchDevicesActivity.class, BluetoothDevicesActivity.class, BluetoothInfoActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // Each pass starts with every permission denied, so each tile goes through the
            // location prompt and then the Bluetooth prompt, in that order.
            shadowOf(app()).denyPermissions(ALL_PERMISSIONS);
            AppStarterActivity starter = launch();
            starter.findViewById(tiles[i]).performClick();
            Intent ask_location = nextStarted(starter);
            assertEquals(TedPermissionActivity.class.getName(), ask_location.getComponent().getClassName());
            // Location is granted before the TedPermission activity runs, so that step passes and
            // the launcher moves on to the Bluetooth runtime request.
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            Robolectric.buildActivity(TedPermissionActivity.class, ask_location).setup();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(starter).getAction());
            assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(starter).getLastRequestedPermission().requestedPermissions[0]);

            grantAll();
            // Granting both Bluetooth permissions through the result callback opens the tile's own
            // screen.
            starter.onRequestPermissionsResult(1002, AppStarterActivity.BLUETOOTH_PERMISSIONS_S,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertEquals(screens[i].getName(), nextStarted(starter).getComponent().getClassName());
        }
    }

    @Test
    public void infoIconOpensSettingsAndItsPrivacyPolicyLoadsThePolicy() {
        AppStarterActivity starter = launch();
        // Info opens settings, whose privacy-policy row opens a screen whose WebView is expected
        // to load the policy page.
        starter.findViewById(R.id.img_info).performClick();
        Intent settings = nextStarted(starter);
        assertEquals(AppSettingsActivity.class.getName(), settings.getComponent().getClassName());
        Activity settings_screen = Robolectric.buildActivity(AppSettingsActivity.class, settings).setup().get();
        settings_screen.findViewById(R.id.settings_rel_privacy_policy).performClick();
        Intent policy = nextStarted(settings_screen);
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        Activity policy_screen = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        WebView web_view = policy_screen.findViewById(R.id.privacy_webView);
        assertEquals("https://policy-site.example/home", shadowOf(web_view).getLastLoadedUrl());
    }

    @Test
    public void backOpensExitScreenWhoseAnswersLeaveOrStay() {
        AppStarterActivity starter = launch();
        // Back finishes the launcher and opens AppExitActivity. Yes leaves with nothing started,
        // and No restarts the launcher.
        starter.onBackPressed();
        assertTrue(starter.isFinishing());
        Intent exit = nextStarted(starter);
        assertEquals(AppExitActivity.class.getName(), exit.getComponent().getClassName());

        Activity leave = Robolectric.buildActivity(AppExitActivity.class, exit).setup().get();
        leave.findViewById(R.id.exit_rel_yes).performClick();
        assertTrue(leave.isFinishing());
        assertNull(nextStarted(leave));

        Activity stay = Robolectric.buildActivity(AppExitActivity.class, exit).setup().get();
        stay.findViewById(R.id.exit_rel_no).performClick();
        assertTrue(stay.isFinishing());
        assertEquals(AppStarterActivity.class.getName(), nextStarted(stay).getComponent().getClassName());
    }

    @Test
    public void withNoAdTheAdAreasEndHiddenAndBackIsNotHeld() {
        // Both the launcher's and the info screen's ad areas are expected to end GONE, and back on
        // the info screen finishes it at once.
        assertEquals(View.GONE, launch().findViewById(R.id.app_ad_layout).getVisibility());
        bluetoothOn();
        Activity info = Robolectric.buildActivity(BluetoothInfoActivity.class).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.app_ad_layout).getVisibility());
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }
}
