package de.garlavia.leitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import de.garlavia.leitz.communication.LampOrganizerService_;

import org.junit.Test;

/** A scan finds the lamp, setup lists it, tapping it connects and shows the tabs. */
public class DiscoveryTest extends AppTestBase {

    @Test
    public void unknownLampIsSetUpAndConnected() {
        LampStandIn lamp = lampInRange();
        MainActivity_ activity = launch().get();
        lamp.advertise();
        settle();

        assertEquals(AppState.SETUP, activity.lampOrganizerService.getCurrentState());
        assertTrue(shown(activity.setupLayout));
        RecyclerView cards = activity.setupLampsRecyclerView;
        assertEquals(1, cards.getChildCount());
        // The advertised name Leitz_Lampe is shown with its underscore as a space.
        assertEquals("Leitz Lampe", ((TextView) cards.getChildAt(0).findViewById(R.id.lamp_item_title)).getText().toString());

        cards.getChildAt(0).performClick();
        settle();

        assertEquals(AppState.CONNECTED, activity.lampOrganizerService.getCurrentState());
        assertTrue(shown(activity.mViewPager));
        assertFalse(shown(activity.setupLayout));
        assertEquals(3, activity.getSupportActionBar().getTabCount());
        assertTrue(lamp.isConnected());
    }
}
