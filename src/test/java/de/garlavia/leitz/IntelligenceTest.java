package de.garlavia.leitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import de.garlavia.leitz.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Auto on/off and auto brightness, with the age and activity they are computed from. */
public class IntelligenceTest extends AppTestBase {

    @Test
    public void defaultsAreAge40AndTheThirdPresetAndTheSwitchSendsTheirTargets() {
        LampStandIn lamp = lampInRange();
        MainActivity_ activity = launchConnected(lamp).get();
        assertEquals(40, activity.lampOrganizerService.getAge());
        assertEquals(activity.getString(R.string.write), activity.lampOrganizerService.getDynamicConfiguration().getName());
        // The stored age 40 is shown as its range, 31-49.
        assertEquals("31-49", text(activity, R.id.age));
        assertEquals(activity.getString(R.string.write), text(activity, R.id.occupation));

        // by hand, then off: the switch is off and so is the lamp
        byHand(activity);
        // Warm 0 and cold 0 switch the lamp off, after which the auto brightness switch must read
        // off.
        activity.lampOrganizerService.setBrightnessWithFetch(0, 0);
        settle();
        Switch brightness = activity.findViewById(R.id.autoBrightnessSwitch);
        assertFalse(brightness.isChecked());
        assertFalse(lamp.isAutoBrightness());

        brightness.performClick();
        settle();
        // "write" is warm 60, cold 40 and lux 236, 354, 472; age 40 scales by 1.5 and takes the middle lux
        assertTrue(lamp.isAutoBrightness());
        assertEquals(354, lamp.getLux());
        assertEquals(90, lamp.getWarm());
        assertEquals(60, lamp.getCold());
        // Turning the switch on also stores the choice that a later start restores.
        assertTrue(PreferenceHelper.getLastKnownAutoBrightnessConfig(activity));

        brightness.performClick();
        settle();
        assertFalse(lamp.isAutoBrightness());
        assertFalse(PreferenceHelper.getLastKnownAutoBrightnessConfig(activity));
    }

    @Test
    public void ageAndActivityDialogsSetStoreAndSendTheirChoice() throws Exception {
        LampStandIn lamp = lampInRange();
        ActivityController<MainActivity_> controller = launchConnected(lamp);
        MainActivity_ activity = controller.get();

        activity.findViewById(R.id.ageCell).performClick();
        // The age dialog lists its ranges in order, 0-30 first and 50+ at index 2.
        ListView ages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("0-30", ages.getAdapter().getItem(0));
        assertEquals("50+", ages.getAdapter().getItem(2));
        ages.performItemClick(null, 2, 2);
        settle();
        assertEquals("50+", text(activity, R.id.age));
        // 50+ takes the third lux of write and doubles its warm 60 and cold 40 to 120 and 80.
        assertEquals(472, lamp.getLux());
        assertEquals(120, lamp.getWarm());
        assertEquals(80, lamp.getCold());

        activity.findViewById(R.id.occupationCell).performClick();
        ListView presets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, presets.getAdapter().getCount());
        // Index 0 of the five activity presets is fine.
        presets.performItemClick(null, 0, 0);
        settle();
        assertEquals(activity.getString(R.string.fine), text(activity, R.id.occupation));
        // The 50+ choice made above stays in force for the new preset.
        assertEquals(1048, lamp.getLux());
        assertEquals(200, lamp.getWarm());
        assertEquals(200, lamp.getCold());

        activity = restart(controller).get();
        // 50+ is stored as age 60, and fine is kept as the activity across the restart.
        assertEquals(60, activity.lampOrganizerService.getAge());
        assertEquals(activity.getString(R.string.fine), activity.lampOrganizerService.getDynamicConfiguration().getName());
    }

    @Test
    public void autoOnOffSwitchAndLabelsSendTheirCommands() {
        LampStandIn lamp = lampInRange();
        MainActivity_ activity = launchConnected(lamp).get();
        Switch onOff = activity.findViewById(R.id.autoOnOffSwitch);

        // Auto on/off starts off after connecting, so the first tap turns it on.
        onOff.performClick();
        settle();
        assertTrue(lamp.isAutoOnOff());
        onOff.performClick();
        settle();
        assertFalse(lamp.isAutoOnOff());

        // a tap on a label flips its switch, so the next tap flips it back
        activity.findViewById(R.id.autoOnOffSwitchLabel).performClick();
        settle();
        assertTrue(lamp.isAutoOnOff());
        assertTrue(onOff.isChecked());
        activity.findViewById(R.id.autoOnOffSwitchLabel).performClick();
        settle();
        assertFalse(lamp.isAutoOnOff());

        // Auto brightness is on after connecting, so it is ended by hand before its label is
        // tapped.
        byHand(activity);
        assertFalse(lamp.isAutoBrightness());
        activity.findViewById(R.id.autoBrightnessSwitchLabel).performClick();
        settle();
        assertTrue(lamp.isAutoBrightness());
        assertTrue(((Switch) activity.findViewById(R.id.autoBrightnessSwitch)).isChecked());
        activity.findViewById(R.id.autoBrightnessSwitchLabel).performClick();
        settle();
        assertFalse(lamp.isAutoBrightness());
    }

    @Test
    public void lastAutoBrightnessChoiceIsRestoredOnResume() throws Exception {
        LampStandIn lamp = lampInRange();
        ActivityController<MainActivity_> controller = launchConnected(lamp);
        byHand(controller.get());
        ((Switch) controller.get().findViewById(R.id.autoBrightnessSwitch)).performClick();
        settle();
        assertTrue(lamp.isAutoBrightness());

        // the lamp was switched off and on: it starts by hand again
        LampStandIn restarted = new LampStandIn(LAMP_NAME, LAMP_MAC);
        MainActivity_ activity = restart(controller).get();
        restarted.advertise();
        settle();
        // The lamp was connected before the restart, so it connects again without a tap in setup.
        assertEquals(AppState.CONNECTED, activity.lampOrganizerService.getCurrentState());
        assertTrue(((Switch) activity.findViewById(R.id.autoBrightnessSwitch)).isChecked());
        // The stored choice reaches the restarted lamp without any tap on the switch.
        assertTrue(restarted.isAutoBrightness());
    }

    private static String text(MainActivity_ activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
