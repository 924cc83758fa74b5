/*
 * Checks the main screen's options menu. Power and settings stay hidden until a lamp is chosen
 * from the setup list. The power item switches the lamp off (warm and cold 0) and back on (40 and
 * 60 here), and the settings item starts SettingsActivity_.
 */
package de.garlavia.leitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;

/** Power and settings show with an active lamp; power toggles it; settings opens. */
public class MenuTest extends AppTestBase {

    @Test
    public void menuShowsWithLampTogglesPowerAndOpensSettings() {
        LampStandIn lamp = lampInRange();
        MainActivity_ activity = launch().get();
        Menu menu = optionsMenu(activity);
        assertFalse(menu.findItem(R.id.action_power).isVisible());
        assertFalse(menu.findItem(R.id.action_settings).isVisible());

        lamp.advertise();
        settle();
        // The first card of the setup list is the advertised lamp, and tapping it makes that lamp
        // the active one.
        activity.setupLampsRecyclerView.getChildAt(0).performClick();
        settle();
        // The menu is read again from the toolbar so the asserts see the items as they are once
        // the lamp is active.
        menu = optionsMenu(activity);
        assertTrue(menu.findItem(R.id.action_power).isVisible());
        assertTrue(menu.findItem(R.id.action_settings).isVisible());

        byHand(activity);
        shadowOf(activity).clickMenuItem(R.id.action_power);
        settle();
        assertEquals(0, lamp.getWarm());
        assertEquals(0, lamp.getCold());
        assertFalse(activity.lampOrganizerService.getActiveLamp().isOn());

        shadowOf(activity).clickMenuItem(R.id.action_power);
        settle();
        assertEquals(40, lamp.getWarm());
        assertEquals(60, lamp.getCold());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The menu that AppCompat's action bar shows. */
    private static Menu optionsMenu(MainActivity_ activity) {
        // AppCompat's own action bar view is a Toolbar, so its menu can be reached through
        // AppCompat's id without any id from the app.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }
}
