/*
 * Tests the settings screen over a connected main activity that is paused while settings is in
 * front. Each screen is opened the way the app opens it: the settings menu item records an intent,
 * and openSettings turns that intent into a running SettingsActivity_. assertClosed tears each
 * finished screen down before the next one opens. Lists are checked through assertList, which lays
 * them out before reading their cards, and lamps are removed by a long click followed by
 * confirm().
 */
package de.garlavia.leitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen lists the lamps, connects and removes them, and opens the editor and pages. */
public class SettingsTest extends AppTestBase {

    /**
     * A second lamp for the nearby list; the list shows this name as "Leitz Buero", with a space
     * in place of the underscore.
     */
    private static final String OTHER_NAME = "Leitz_Buero";
    private static final String OTHER_MAC = "00:11:22:33:44:66";

    @Test
    public void listsConnectAndRemoveLamps() {
        LampStandIn lamp = lampInRange();
        ActivityController<MainActivity_> main = launchConnected(lamp).pause();
        LampStandIn other = new LampStandIn(OTHER_NAME, OTHER_MAC);

        ActivityController<SettingsActivity_> screen = openSettings(main.get());
        SettingsActivity_ settings = screen.get();
        assertList(settings, R.id.knownLampsRecyclerView, R.id.knownLampsHint, R.string.unbind_bind_hint, "Leitz Lampe");
        assertList(settings, R.id.nearbyLampsRecyclerView, R.id.nearbyLampsHint, R.string.no_nearby_lamps_hint);
        // advertise() reaches only LE scans that are already registered, so the screen's scan must
        // be running before the lamps advertise.
        settle();
        other.advertise();
        lamp.advertise();
        settle();
        // Both lamps advertise but only the other one is listed as nearby; the connected lamp
        // appears only in the known list.
        assertList(settings, R.id.nearbyLampsRecyclerView, R.id.nearbyLampsHint, R.string.bind_hint, "Leitz Buero");

        // Tapping a nearby lamp connects it, makes it the active lamp and closes the screen.
        card(settings, R.id.nearbyLampsRecyclerView, 0).performClick();
        settle();
        assertClosed(screen);
        assertEquals(OTHER_NAME, main.get().lampOrganizerService.getActiveLamp().getName());

        screen = openSettings(main.get());
        settings = screen.get();
        // The known list now holds both lamps with the newly bound one first, so position 1 below
        // is the first lamp, which is no longer active.
        assertList(settings, R.id.knownLampsRecyclerView, R.id.knownLampsHint, R.string.unbind_bind_hint, "Leitz Buero", "Leitz Lampe");
        card(settings, R.id.knownLampsRecyclerView, 1).performLongClick();
        confirm();
        // Removing a lamp that is not active leaves the screen open and moves that lamp from the
        // known list to the nearby list.
        assertFalse(settings.isFinishing());
        assertList(settings, R.id.knownLampsRecyclerView, R.id.knownLampsHint, R.string.unbind_bind_hint, "Leitz Buero");
        assertList(settings, R.id.nearbyLampsRecyclerView, R.id.nearbyLampsHint, R.string.bind_hint, "Leitz Lampe");

        card(settings, R.id.knownLampsRecyclerView, 0).performLongClick();
        confirm();
        settle();
        // Removing the active lamp closes the screen and leaves no active lamp and an empty known
        // list.
        assertClosed(screen);
        assertFalse(main.get().lampOrganizerService.hasActiveLamp());
        assertTrue(main.get().lampOrganizerService.getKnownLamps().isEmpty());

        // A fresh settings screen, built without the main screen's intent, shows the hint for no
        // known lamps.
        settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        settle();
        assertList(settings, R.id.knownLampsRecyclerView, R.id.knownLampsHint, R.string.no_known_lamps_hint);
    }

    @Test
    public void firstKnownLampIsRemovedAfterItWentOutOfRange() {
        LampStandIn lamp = lampInRange();
        MainActivity_ main = launchConnected(lamp).pause().get();
        ActivityController<SettingsActivity_> screen = openSettings(main);
        settle();
        lamp.goOutOfRange();
        settle();
        // The lost lamp is no longer active, but it is still in the known list at position 0.
        assertFalse(main.lampOrganizerService.hasActiveLamp());

        card(screen.get(), R.id.knownLampsRecyclerView, 0).performLongClick();
        confirm();
        // Removing an inactive lamp in the first test left the screen open, but removing this only
        // known lamp closes it.
        assertClosed(screen);
        assertTrue(main.lampOrganizerService.getKnownLamps().isEmpty());
    }

    @Test
    public void doneAndASearchCloseItAndItsButtonsOpenTheEditorAndPages() {
        LampStandIn lamp = lampInRange();
        MainActivity_ main = launchConnected(lamp).pause().get();
        // A one-element array serves as the counter because the anonymous callback can capture
        // only effectively final locals, yet it can still change an element of the array.
        int[] resumes = {0};
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                // The check also counts SettingsActivity_, the activity actually built; the assert
                // of 1 depends on that.
                if (activity instanceof SettingsActivity) resumes[0]++;
            }
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        ActivityController<SettingsActivity_> screen = openSettings(main);
        SettingsActivity_ settings = screen.get();
        // it is resumed once, when Android resumes it
        assertEquals(1, resumes[0]);

        assertEquals(View.GONE, settings.findViewById(R.id.revertUpdateButton).getVisibility());
        settings.findViewById(R.id.customButton1).performClick();
        // The default of -1 makes the assert fail if the position extra is missing. The first
        // custom button passes position 0 and the second passes 1.
        assertEquals(0, started(settings, CustomButtonActivity_.class).getIntExtra(CustomButtonActivity_.POSITION_EXTRA, -1));
        settings.findViewById(R.id.customButton2).performClick();
        assertEquals(1, started(settings, CustomButtonActivity_.class).getIntExtra(CustomButtonActivity_.POSITION_EXTRA, -1));
        settings.findViewById(R.id.aboutButton).performClick();
        // The about and support buttons both start ImprintActivity_, and only the loaded HTML
        // tells the two pages apart.
        assertTrue(page(started(settings, ImprintActivity_.class)).contains("<h1>Impressum</h1>"));
        settings.findViewById(R.id.supportButton).performClick();
        assertTrue(page(started(settings, ImprintActivity_.class)).contains("<h1>Support</h1>"));

        shadowOf(settings).clickMenuItem(R.id.done);
        assertClosed(screen);
        assertEquals(AppState.CONNECTED, main.lampOrganizerService.getCurrentState());

        // Back ends the search as Done does
        screen = openSettings(main);
        screen.get().onBackPressed();
        assertClosed(screen);
        assertEquals(AppState.CONNECTED, main.lampOrganizerService.getCurrentState());

        // Bluetooth off, then on: the app searches again, which closes the screen
        screen = openSettings(main);
        switchBluetooth(BluetoothAdapter.STATE_OFF);
        assertFalse(screen.get().isFinishing());
        switchBluetooth(BluetoothAdapter.STATE_ON);
        assertClosed(screen);
    }

    private static ActivityController<SettingsActivity_> openSettings(MainActivity_ main) {
        // Robolectric does not start activities on its own: the click only records an intent,
        // which started() checks and takes from the queue.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ActivityController<SettingsActivity_> settings =
                Robolectric.buildActivity(SettingsActivity_.class, started(main, SettingsActivity_.class)).setup();
        // Runs the work posted to the main looper while the screen was set up, so the caller's
        // asserts see its effects.
        shadowOf(main.getMainLooper()).idle();
        return settings;
    }

    /** The screen has closed itself: it goes as Android takes a finished activity down. */
    private static void assertClosed(ActivityController<SettingsActivity_> settings) {
        assertTrue(settings.get().isFinishing());
        // setup() left the screen resumed, so it goes down through pause, stop and destroy in the
        // order Android uses.
        settings.pause().stop().destroy();
    }

    private static Intent started(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started activity in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String page(Intent intent) {
        ImprintActivity_ imprint = Robolectric.buildActivity(ImprintActivity_.class, intent).setup().get();
        // The page is the data the screen last passed to loadData on its WebView.
        return shadowOf(imprint.mWebView).getLastLoadData().data;
    }

    private static View card(SettingsActivity_ settings, int listId, int position) {
        // The child index matches the list position only while the list shows its items from the
        // top, as it does after the layout in assertList.
        return ((RecyclerView) settings.findViewById(listId)).getChildAt(position);
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The removal dialog is confirmed with its neutral button.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(dialog.getContext().getMainLooper()).idle();
    }

    private static void assertList(SettingsActivity_ settings, int listId, int hintId, int hint, String... names) {
        assertEquals(settings.getString(hint), ((TextView) settings.findViewById(hintId)).getText().toString());
        RecyclerView list = settings.findViewById(listId);
        // A measure spec of 0 means UNSPECIFIED with size 0. The 1000 by 1000 layout then makes
        // the RecyclerView create card views that can be counted and read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.lamp_item_title)).getText().toString());
        }
    }
}
