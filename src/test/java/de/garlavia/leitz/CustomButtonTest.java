/*
 * Runs the custom button editor as a second activity built from the intent the main activity
 * starts. The first test fills slot 0 by a drag and a name and follows the result through a
 * resume, a tap and a full restart; the second loads a stored slot 1 and checks that a blank name
 * leaves the stored values alone. Picker centres follow x = 125 * cold / warm and y = (1 - warm /
 * 100) * 250 on the 250 px pad.
 */
package de.garlavia.leitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import de.garlavia.leitz.communication.LampConfiguration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The custom button editor loads, takes a drag and saves a named configuration. */
public class CustomButtonTest extends AppTestBase {

    @Test
    public void freshButtonIsDraggedNamedSavedKeptAndApplied() throws Exception {
        LampStandIn lamp = lampInRange();
        ActivityController<MainActivity_> main = launchConnected(lamp);
        byHand(main.get());
        main.get().findViewById(R.id.custom1).performLongClick();

        CustomButtonActivity_ editor = openEditor(main.get());
        assertEquals("", name(editor).getText().toString());
        // An empty slot opens with no name and the picker at the pad's centre, 125 by 125.
        assertPicker(editor, 125, 125);
        View pad = editor.findViewById(R.id.imageView);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 62, 0, 0));
        // x 62 at y 0 is expected to be stored as warm 100 and cold 49, from 100 * 62 / 125 =
        // 49.6.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 62, 0, 0));
        name(editor).setText("Abend");
        shadowOf(editor).clickMenuItem(R.id.done);
        assertTrue(editor.isFinishing());

        LampConfiguration saved = main.get().lampOrganizerService.getCustom1();
        assertEquals("Abend", saved.getName());
        assertEquals(100, saved.getWarm());
        assertEquals(49, saved.getCold());
        // Saving slot 0 must leave slot 1 empty.
        assertNull(main.get().lampOrganizerService.getCustom2());

        // The main screen's button is checked after a pause and resume, as when coming back from
        // the editor.
        main.pause().resume();
        settle();
        Button custom1 = main.get().findViewById(R.id.custom1);
        assertEquals("Abend", custom1.getText().toString());
        custom1.performClick();
        settle();
        assertEquals(100, lamp.getWarm());
        assertEquals(49, lamp.getCold());
        assertTrue(custom1.isSelected());

        // restart drops the service singleton, so the kept name and cold can only come from what
        // was stored.
        LampConfiguration kept = restart(main).get().lampOrganizerService.getCustom1();
        assertEquals("Abend", kept.getName());
        assertEquals(49, kept.getCold());
    }

    @Test
    public void storedButtonIsLoadedAndABlankNameSavesNothing() {
        // No lamp is set up here: the editor loads and saves through the service alone.
        MainActivity_ main = launch().get();
        LampConfiguration stored = new LampConfiguration();
        stored.setName("Lesen");
        stored.setWarm(100);
        stored.setCold(50);
        main.lampOrganizerService.setCustom2(stored);
        // Position 1 opens slot 1, the one that was just filled.
        CustomButtonActivity.start(main, 1);

        CustomButtonActivity_ editor = openEditor(main);
        assertEquals("Lesen", name(editor).getText().toString());
        // Warm 100 and cold 50 give x = 125 * 50 / 100 = 62.5, expected as 62, and y 0.
        assertPicker(editor, 62, 0);
        // Two spaces count as blank: done must neither rename slot 1 nor fill slot 0.
        name(editor).setText("  ");
        shadowOf(editor).clickMenuItem(R.id.done);
        assertEquals("Lesen", main.lampOrganizerService.getCustom2().getName());
        assertNull(main.lampOrganizerService.getCustom1());
    }

    /**
     * Takes the intent the main activity started last and runs the editor through setup with it,
     * so the position extra reaches the editor as it would in the app.
     */
    private static CustomButtonActivity_ openEditor(MainActivity_ main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        CustomButtonActivity_ editor = Robolectric.buildActivity(CustomButtonActivity_.class, intent).setup().get();
        settle();
        return editor;
    }

    private static EditText name(CustomButtonActivity_ editor) {
        return editor.findViewById(R.id.button_title);
    }

    /** The 24 px picker is centred on (x, y) of the pad. */
    private static void assertPicker(CustomButtonActivity_ editor, int x, int y) {
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) editor.findViewById(R.id.picker).getLayoutParams();
        // The margins place the top-left corner, half of the 24 px picker, 12, off the centre.
        assertEquals(x - 12, place.leftMargin);
        assertEquals(y - 12, place.topMargin);
    }
}
