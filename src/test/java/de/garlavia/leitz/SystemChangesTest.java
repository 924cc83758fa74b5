/*
 * Changes Bluetooth and location while the main screen runs and checks that the screen follows.
 * Bluetooth off stops the LE scan, and Bluetooth on restarts the search. Turning location off
 * shows its layout; turning it back on checks the permission again and then either resumes the
 * search or brings back the connected lamp's pager.
 */
package de.garlavia.leitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Bluetooth and location changes while the app runs. */
public class SystemChangesTest extends AppTestBase {

    @Test
    public void bluetoothOffStopsTheScanAndOnFindsTheLampAgain() {
        LampStandIn lamp = lampInRange();
        MainActivity_ activity = launch().get();
        // Exactly one LE scan callback is registered, and these callbacks are what
        // LampStandIn.advertise calls.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());

        switchBluetooth(BluetoothAdapter.STATE_OFF);
        assertTrue(shown(activity.bleDisabledLayout));
        // With no callbacks left the scan has stopped, so an advertisement now would reach
        // nothing.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        switchBluetooth(BluetoothAdapter.STATE_ON);
        assertEquals(AppState.SEARCHING, activity.lampOrganizerService.getCurrentState());
        // advertise() reaches only registered scans, so finding the lamp here shows that a new
        // scan started after Bluetooth came back.
        lamp.advertise();
        settle();
        assertTrue(shown(activity.setupLayout));
        assertEquals(1, activity.setupLampsRecyclerView.getChildCount());
    }

    @Test
    public void locationChangeChecksLocationAndPermissionAgain() {
        LampStandIn.switchOnBluetooth();
        grantLocation();
        MainActivity_ activity = launch().get();
        assertTrue(shown(activity.searchingLayout));
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        settle();
        assertTrue(shown(activity.locationServiceNotAvailable));

        // back on: the app searches again and finds the lamp
        LampStandIn lamp = new LampStandIn(LAMP_NAME, LAMP_MAC);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        settle();
        assertTrue(shown(activity.searchingLayout));
        lamp.advertise();
        settle();
        assertTrue(shown(activity.setupLayout));

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        settle();
        // Fine location is denied while the provider is off, so the check made when the provider
        // comes back on finds the permission missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        settle();
        assertTrue(shown(activity.locationServicePermissionMissing));
    }

    @Test
    public void locationBackOnShowsTheConnectedLampAgain() {
        MainActivity_ activity = launchConnected(lampInRange()).get();
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        settle();
        assertTrue(shown(activity.locationServiceNotAvailable));

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        settle();
        // The connected lamp's pager comes back instead of a new search.
        assertTrue(shown(activity.mViewPager));
    }
}
