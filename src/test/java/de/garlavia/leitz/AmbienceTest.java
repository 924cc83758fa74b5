package de.garlavia.leitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import de.garlavia.leitz.communication.LampConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ambience buttons set the lamp, show which one it is on, and reach the editor. */
public class AmbienceTest extends AppTestBase {

    @Test
    public void presetsSetTheLampAfterTheNoticeAndTheMatchingButtonIsSelected() {
        LampStandIn lamp = lampInRange();
        MainActivity_ activity = launchConnected(lamp).get();
        assertTrue(lamp.isAutoBrightness());

        button(activity, R.id.relaxButton).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.notice_autobrightness_off), shadowOf(notice).getMessage().toString());
        settle();
        // Until the notice's neutral button is pressed, the relax values, warm 40 and cold 0, must
        // not have reached the lamp.
        assertFalse(lamp.getWarm() == 40 && lamp.getCold() == 0);
        notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertLampAndSelection(activity, lamp, 40, 0, R.id.relaxButton);

        // Clearing the shadow's latest dialog lets the next assertNull prove that no second notice
        // appears once auto brightness is off.
        ShadowAlertDialog.reset();
        button(activity, R.id.readButton).performClick();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertLampAndSelection(activity, lamp, 40, 60, R.id.readButton);

        button(activity, R.id.energizeButton).performClick();
        settle();
        assertLampAndSelection(activity, lamp, 100, 100, R.id.energizeButton);
    }

    @Test
    public void customButtonsOpenTheEditorWhenEmptyOrLongPressedAndApplyWhenSet() {
        LampStandIn lamp = lampInRange();
        MainActivity_ activity = launchConnected(lamp).get();
        // Going by hand first ends auto brightness, so the custom taps below are not held back by
        // the notice.
        byHand(activity);

        // an empty slot takes a tap, as a user gives it
        shadowOf(button(activity, R.id.custom1)).checkedPerformClick();
        assertEditorOpened(activity, 0);
        // A long press opens the editor as well; the position extra is the zero-based slot, 0 for
        // custom1 and 1 for custom2.
        button(activity, R.id.custom2).performLongClick();
        assertEditorOpened(activity, 1);

        LampConfiguration evening = new LampConfiguration();
        evening.setName("Abend");
        evening.setWarm(70);
        evening.setCold(30);
        // Once the slot holds a configuration, a plain tap applies it instead of opening the
        // editor, and the button shows its name.
        activity.lampOrganizerService.setCustom2(evening);
        button(activity, R.id.custom2).performClick();
        settle();
        assertEquals("Abend", button(activity, R.id.custom2).getText().toString());
        assertLampAndSelection(activity, lamp, 70, 30, R.id.custom2);
    }

    private static Button button(MainActivity_ activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Each call takes the next started activity from the shadow, so it consumes one intent; the
     * default of -1 makes a missing extra fail the position check.
     */
    private static void assertEditorOpened(MainActivity_ activity, int position) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomButtonActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(position, intent.getIntExtra(CustomButtonActivity_.POSITION_EXTRA, -1));
    }

    /**
     * Exactly one of the five buttons may be selected and drawn in white; every other one must be
     * unselected and in the header text colour.
     */
    private static void assertLampAndSelection(MainActivity_ activity, LampStandIn lamp, int warm, int cold, int selectedId) {
        assertEquals(warm, lamp.getWarm());
        assertEquals(cold, lamp.getCold());
        int white = ContextCompat.getColor(activity, R.color.white);
        int header = ContextCompat.getColor(activity, R.color.settings_header_text_color);
        for (int id : new int[]{R.id.relaxButton, R.id.readButton, R.id.energizeButton, R.id.custom1, R.id.custom2}) {
            Button button = button(activity, id);
            assertEquals(id == selectedId, button.isSelected());
            assertEquals(id == selectedId ? white : header, button.getCurrentTextColor());
        }
    }
}
