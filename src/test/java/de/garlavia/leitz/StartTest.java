/*
 * Checks which status layout the main screen shows for each condition that blocks a search:
 * Bluetooth off, the GPS provider off, or the location permission missing. It also checks that
 * each layout's button starts the matching system settings screen. The last test answers the
 * permission request and expects the activity to be recreated into the searching layout.
 */
package de.garlavia.leitz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The status screen matches Bluetooth, location and permission. */
public class StartTest extends AppTestBase {

    @Test
    public void bluetoothOffShowsBluetoothLayout() {
        // Location is granted but Bluetooth is not switched on, so the Bluetooth layout is the one
        // expected.
        grantLocation();
        MainActivity_ activity = launch().get();
        assertTrue(shown(activity.bleDisabledLayout));
        assertFalse(shown(activity.searchingLayout));
    }

    @Test
    public void locationOffShowsLocationLayoutWhoseButtonOpensLocationSettings() {
        LampStandIn.switchOnBluetooth();
        grantLocation();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is switched off while Bluetooth and the permission are in place,
        // which leaves location as the only failing condition.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity_ activity = launch().get();
        assertTrue(shown(activity.locationServiceNotAvailable));
        assertFalse(shown(activity.bleDisabledLayout));

        activity.openSettings.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void missingPermissionIsAskedForAndItsButtonOpensAppSettings() {
        LampStandIn.switchOnBluetooth();
        MainActivity_ activity = launch().get();
        assertTrue(shown(activity.locationServicePermissionMissing));
        assertFalse(shown(activity.bleDisabledLayout));
        // The request must ask for coarse location and then fine location in that order, since
        // assertArrayEquals checks the order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.openAppSettings.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI names the app's own package, so the details screen opens for this app.
        assertEquals("package:de.garlavia.leitz", intent.getDataString());
    }

    @Test
    public void grantingThePermissionRecreatesTheActivity() {
        LampStandIn.switchOnBluetooth();
        ActivityController<MainActivity_> controller = launch();
        MainActivity_ asked = controller.get();

        // The permission is granted before the result is delivered, so any check made while
        // handling the result sees it granted.
        grantLocation();
        // The result is handed to the activity directly in place of the prompt's answer, with both
        // permissions granted.
        asked.onRequestPermissionsResult(0,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();

        // The controller now holds a new activity instance, and that instance shows the searching
        // layout.
        assertNotSame(asked, controller.get());
        assertTrue(shown(controller.get().searchingLayout));
    }
}
