/*
 * Lets the user pick an age bracket and an activity preset and switch auto on/off and auto
 * brightness for the active lamp held by LampOrganizerService. On resume and on each
 * "lamp-changed" broadcast it fills in defaults, enables the brightness switch only when age and
 * configuration are set, and copies the lamp's current state into the views. The auto-brightness
 * choice is saved through PreferenceHelper and turned back on when the screen resumes with an
 * active lamp.
 */
package de.garlavia.leitz;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import de.garlavia.leitz.communication.BrightnessValue;
import de.garlavia.leitz.communication.Lamp;
import de.garlavia.leitz.communication.LampConfiguration;
import de.garlavia.leitz.communication.LampOrganizerService;
import de.garlavia.leitz.communication.Presets;
import de.garlavia.leitz.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_intelligence)
public class IntelligenceFragment extends Fragment {
    private static final String TAG = IntelligenceFragment.class.getSimpleName();

    @Bean
    LampOrganizerService lampOrganizerService;

    @ViewById(R.id.autoOnOffSwitch)
    Switch onOffSwitch;

    @ViewById(R.id.autoBrightnessSwitch)
    Switch brightnessSwitch;

    @ViewById(R.id.ageCell)
    View ageCell;

    @ViewById(R.id.occupationCell)
    View occupationCell;

    @ViewById(R.id.age)
    TextView age;

    @ViewById(R.id.occupation)
    TextView occupation;

    /**
     * Builds through FragmentBuilder_, so callers get the subclass that injects the service and
     * binds the views.
     */
    public static IntelligenceFragment create() {
        return IntelligenceFragment_.builder().build();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Defaults come first so the validity check below sees a non-zero age and a configuration
        // whenever the service exists.
        setDefaultValuesIfNeeded();

        brightnessSwitch.setEnabled(isValidConfiguration());

        this.adjustInterfaceState();

        /*
            If there is an active lamp, restore the last known auto brightness mode on it
         */
        if (PreferenceHelper.getLastKnownAutoBrightnessConfig(getContext()) && this.isActiveLampAvailable()) {
            // setChecked below runs onAutoBrightnessSwitch only if the checked state actually
            // changes.
            lampOrganizerService.getActiveLamp().setAutoBrightnessEnabled(true);
            brightnessSwitch.setEnabled(true);
            brightnessSwitch.setChecked(true);
        }

        // Runs the same refresh a broadcast triggers, so the views match the lamp even if no
        // broadcast arrives.
        onReceiveLampChanged();
    }

    /**
     * Calling setChecked here fires the checked-change handlers when the state differs, so copying
     * the lamp state can also send commands back to the lamp.
     */
    public void adjustInterfaceState() {
        if (this.getView() != null && lampOrganizerService != null && lampOrganizerService.hasActiveLamp()) {
            Lamp lamp = lampOrganizerService.getActiveLamp();
            onOffSwitch.setChecked(lamp.getAutoOnOff());
            boolean autoBrightness = lamp.getAutoBrightness();

            brightnessSwitch.setChecked(autoBrightness);

            String ageString = ageFromIntAge(lampOrganizerService.getAge());
            age.setText(ageString);

            if (lampOrganizerService.getDynamicConfiguration() != null) {
                occupation.setText(lampOrganizerService.getDynamicConfiguration().getName());
            } else {
                occupation.setText("");
            }
        } else {
            // Also reached when the service is missing or no lamp is active; no view is changed
            // then.
            Log.d(TAG, "could not adjust interface states due to the fact that this.getView() is null");
        }
    }

    @AfterViews
    void init() {
        brightnessSwitch.setEnabled(isValidConfiguration());
    }

    @Click(R.id.ageCell)
    void onAgeCellClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.choose_ag));

        // Both arrays share an index: the chosen label's representative age is stored. For
        // example, "31-49" stores 40, which ageFromIntAge maps back to "31-49".
        final String types[] = {"0-30", "31-49", "50+"};
        final int ages[] = {15, 40, 60};

        builder.setItems(types, (dialog, which) -> {
            lampOrganizerService.setAge(ages[which]);
            age.setText(types[which]);
            dialog.dismiss();

            if (isValidConfiguration()) {
                brightnessSwitch.setEnabled(true);
            }
        });
        builder.show();
    }

    @Click(R.id.occupationCell)
    void onOccupationCellClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.choose_activity));

        List<String> strings = new ArrayList<>();

        for (LampConfiguration preset : Presets.getAvailablePresets(this.getActivity())) {
            strings.add(preset.getName());
        }

        final String types[] = strings.toArray(new String[strings.size()]);

        builder.setItems(types, (dialog, which) -> {
            // The preset list is loaded again and indexed by the tapped position, which relies on
            // getAvailablePresets returning the same order as when the labels were built.
            lampOrganizerService.setDynamicConfiguration(Presets.getAvailablePresets(getActivity()).get(which));
            occupation.setText(lampOrganizerService.getDynamicConfiguration().getName());
            dialog.dismiss();

            if (isValidConfiguration()) {
                brightnessSwitch.setEnabled(true);
            }
        });
        builder.show();
    }

    @Click(R.id.autoBrightnessSwitchLabel)
    void onAutoBrightnessSwitchLabel() {
        // A disabled switch ignores taps on its label too. Toggling the switch runs its handler.
        if (brightnessSwitch.isEnabled()) {
            brightnessSwitch.toggle();
        }
    }

    @CheckedChange(R.id.autoBrightnessSwitch)
    void onAutoBrightnessSwitch(boolean isChecked) {
        if (isActiveLampAvailable()) {
            Lamp lamp = lampOrganizerService.getActiveLamp();
            int age = lampOrganizerService.getAge();

            // Changes are acted on only while the switch is enabled and visible. A programmatic
            // change while the view is hidden neither saves the preference nor commands the lamp.
            if (brightnessSwitch.isEnabled() && brightnessSwitch.isShown()) {
                PreferenceHelper.saveLastKnownAutoBrightnessConfig(getContext(), isChecked);

                LampConfiguration configuration = lampOrganizerService.getDynamicConfiguration();

                // Warm and cold channel values come from the chosen preset and the stored age.
                BrightnessValue brightnessValues = new BrightnessValue(configuration, age).compute();
                int twarm = brightnessValues.getTwarm();
                int tcold = brightnessValues.getTcold();

                // switch the lamp on with the computed values before changing the mode
                if (!lamp.isOn()) {
                    lamp.setBrightness(twarm, tcold);
                    // Blocks the calling thread for 150 ms between the switch-on command and the
                    // mode command.
                    SystemClock.sleep(150);
                }

                lamp.setAutoBrightness(isChecked, configuration, age);
            }
        }
    }

    @Click(R.id.autoOnOffSwitchLabel)
    void onAutoOnOffSwitchLabel() {
        if (onOffSwitch.isEnabled()) {
            onOffSwitch.toggle();
        }
    }

    @CheckedChange(R.id.autoOnOffSwitch)
    void onAutoOnOffSwitch(boolean isChecked) {
        // Without an active lamp the toggle changes only the view.
        if (lampOrganizerService != null && lampOrganizerService.hasActiveLamp()) {
            lampOrganizerService.getActiveLamp().setAutoEnable(isChecked);
        }
    }

    /**
     * Registered only between onResume and onPause as a local broadcast, so changes while paused
     * are picked up by the explicit call in onResume.
     */
    @Receiver(actions = "lamp-changed", local = true, registerAt = Receiver.RegisterAt.OnResumeOnPause)
    void onReceiveLampChanged() {
        setDefaultValuesIfNeeded();

        if (brightnessSwitch != null) {
            brightnessSwitch.setEnabled(isValidConfiguration());
        }

        this.adjustInterfaceState();
    }

    private boolean isActiveLampAvailable() {
        return lampOrganizerService != null && lampOrganizerService.hasActiveLamp();
    }

    /**
     * Turns a stored age back into its label. For example, 15 gives "0-30", 60 gives "50+" and 0
     * gives "". Values from 30 through 50, and negative values, give "31-49".
     */
    private String ageFromIntAge(int age) {
        String ageString;

        if (age < 30 && age > 0) {
            ageString = "0-30";
        } else if (age > 50) {
            ageString = "50+";
        } else if (age == 0) {
            ageString = "";
        } else {
            ageString = "31-49";
        }

        return ageString;
    }

    /**
     * Writes defaults into the service as a side effect before checking.
     */
    private boolean isValidConfiguration() {
        setDefaultValuesIfNeeded();

        return lampOrganizerService != null && lampOrganizerService.getAge() != 0 && lampOrganizerService.getDynamicConfiguration() != null;
    }

    /**
     * An age of 0 counts as unset and becomes 40, shown as "31-49". A null configuration becomes
     * the preset at index 2, so at least three presets must exist.
     */
    private void setDefaultValuesIfNeeded() {
        if (lampOrganizerService != null) {
            if (lampOrganizerService.getAge() == 0) {
                lampOrganizerService.setAge(40); // default age
            }
            if (lampOrganizerService.getDynamicConfiguration() == null) {
                lampOrganizerService.setDynamicConfiguration(Presets.getAvailablePresets(getActivity()).get(2));
            }
        }
    }
}
