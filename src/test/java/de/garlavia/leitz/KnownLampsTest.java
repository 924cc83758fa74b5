/*
 * Checks that a lamp connected once is kept as a known lamp, and that after the activity restarts
 * the lamp's next advertisement starts a connection with no tap. The state goes first to
 * CONNECTING, with the searching layout, its connecting text and a toast naming the lamp, and then
 * to CONNECTED with the pager shown.
 */
package de.garlavia.leitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.garlavia.leitz.communication.LampInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A connected lamp is known, and connected by itself when the app starts again. */
public class KnownLampsTest extends AppTestBase {

    @Test
    public void knownLampIsConnectedByItselfAfterRestart() throws Exception {
        LampStandIn lamp = lampInRange();
        ActivityController<MainActivity_> first = launchConnected(lamp);
        // The first known lamp must equal a LampInfo built from the same name and MAC as the lamp.
        assertEquals(new LampInfo(LAMP_NAME, LAMP_MAC), first.get().lampOrganizerService.getKnownLamps().get(0));

        MainActivity_ activity = restart(first).get();
        // advertise() reaches only the LE scans registered at that moment, so the restarted app
        // must already be scanning for the automatic connection to begin.
        lamp.advertise();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AppState.CONNECTING, activity.lampOrganizerService.getCurrentState());
        assertTrue(shown(activity.searchingLayout));
        assertEquals(activity.getString(R.string.ble_connecting), activity.searchingLayoutTextView.getText().toString());
        assertEquals(activity.getString(R.string.autoconnecting, LAMP_NAME), ShadowToast.getTextOfLatestToast());

        settle();
        assertEquals(AppState.CONNECTED, activity.lampOrganizerService.getCurrentState());
        assertTrue(shown(activity.mViewPager));
    }
}
