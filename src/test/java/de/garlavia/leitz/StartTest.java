package de.garlavia.leitz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;

/** Job 1: the status screen matches Bluetooth, location and permission. */
public class StartTest extends AppTestBase {

    @Test
    public void bluetoothOffShowsBluetoothLayout() {
        grantLocation();
        MainActivity_ activity = launch().get();
        assertTrue(shown(activity.bleDisabledLayout));
        assertFalse(shown(activity.searchingLayout));
    }

    @Test
    public void missingPermissionShowsPermissionLayoutAndAsks() {
        LampStandIn.switchOnBluetooth();
        MainActivity_ activity = launch().get();
        assertTrue(shown(activity.locationServicePermissionMissing));
        assertFalse(shown(activity.bleDisabledLayout));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
