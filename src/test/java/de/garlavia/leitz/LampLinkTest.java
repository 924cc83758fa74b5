/*
 * Drives a connected lamp through the app's Lamp object and checks both sides: the LampStandIn
 * records what each command carries, and the app's Lamp holds what the lamp answers. One test
 * drops the link and expects a new search. The other sets both auto modes and then hands malformed
 * answers straight to onDataReceived.
 */
package de.garlavia.leitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.garlavia.leitz.communication.Lamp;

import org.junit.Test;

/** Commands reach the lamp, its answers update the Lamp and the screens, a lost lamp is searched again. */
public class LampLinkTest extends AppTestBase {

    @Test
    public void answerUpdatesLampAndScreensAndLossSearchesAgain() {
        LampStandIn lamp = lampInRange();
        MainActivity_ activity = launchConnected(lamp).get();

        activity.lampOrganizerService.setBrightnessWithFetch(40, 60);
        settle();

        assertEquals(40, lamp.getWarm());
        assertEquals(60, lamp.getCold());
        Lamp active = activity.lampOrganizerService.getActiveLamp();
        assertEquals(40, active.getWarm());
        assertEquals(60, active.getCold());
        assertTrue(active.isOn());
        assertFalse(active.getAutoBrightness());
        assertFalse(active.getAutoOnOff());
        assertTrue(activity.findViewById(R.id.readButton).isSelected());

        // A link drop with a timeout status, as goOutOfRange reports it, sends the app back to
        // SEARCHING and hides the pager.
        lamp.goOutOfRange();
        settle();
        assertEquals(AppState.SEARCHING, activity.lampOrganizerService.getCurrentState());
        assertTrue(shown(activity.searchingLayout));
        assertFalse(shown(activity.mViewPager));
    }

    @Test
    public void answerCarriesTheFlagsAndAnUnknownAnswerIsIgnored() {
        LampStandIn lamp = lampInRange();
        MainActivity_ activity = launchConnected(lamp).get();
        Lamp active = activity.lampOrganizerService.getActiveLamp();

        active.setAutoEnable(true);
        settle();
        active.setAutoBrightness(true, activity.lampOrganizerService.getDynamicConfiguration(), 60);
        settle();
        active.requestData();
        settle();
        assertTrue(lamp.isAutoOnOff());
        assertTrue(active.getAutoOnOff());
        assertTrue(active.getAutoBrightness());
        // Warm 120 and cold 80 come from the lamp's answer, whose warm and cold fields hold what
        // the auto brightness command last stored.
        assertEquals(120, active.getWarm());
        assertEquals(80, active.getCold());

        // Both strings break the layout that LampStandIn.answer writes: the first is one character
        // short of its 20, and the second has a letter in the four-digit lux field. The asserts
        // expect the Lamp to keep its earlier values.
        active.onDataReceived("10000001002e8000000".getBytes());
        active.onDataReceived("1000x001002e8000000e".getBytes());
        assertEquals(120, active.getWarm());
        assertTrue(active.getAutoOnOff());
    }
}
