/*
 * Shows five ambience buttons for the active lamp, three fixed warm/cold presets and two custom
 * configurations held by lampOrganizerService, and highlights the button whose levels match the
 * lamp's current ones. After views are bound, init fills the shared buttons list and wires the
 * listeners; each lamp change passes through performActionAndShowNoticeIfAutoBrightnessIsOn, which
 * may put a notice dialog before it. updateButtons redraws selection and colors; it runs once
 * before the next draw after init or onResume, and on each local "lamp-changed" broadcast while
 * resumed. The buttons list must be filled before the deselect and recolor passes run.
 */
package de.garlavia.leitz;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewTreeObserver;

import de.garlavia.leitz.communication.Lamp;
import de.garlavia.leitz.communication.LampConfiguration;
import de.garlavia.leitz.communication.LampOrganizerService;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;

@EFragment(R.layout.fragment_ambience)
public class AmbienceFragment extends Fragment {

    @Bean
    LampOrganizerService lampOrganizerService;

    @DrawableRes(R.drawable.ambient_disabled)
    Drawable ambientDisabled;

    @ColorRes(R.color.settings_header_text_color)
    int settingsHeaderTextColor;

    @ColorRes(R.color.white)
    int whiteColor;

    public static AmbienceFragment create() {
        return AmbienceFragment_.builder().build();
    }

    @ViewById(R.id.relaxButton)
    AppCompatButton relaxButton;

    @ViewById(R.id.readButton)
    AppCompatButton readButton;

    @ViewById(R.id.energizeButton)
    AppCompatButton energizeButton;

    @ViewById(R.id.custom1)
    AppCompatButton custom1Button;

    @ViewById(R.id.custom2)
    AppCompatButton custom2Button;

    /**
     * Holds every ambience button for the deselect and recolor loops, which touch only buttons in
     * this list.
     */
    List<AppCompatButton> buttons = new ArrayList<>();


    @AfterViews
    void init() {

        // Order matters only for iteration; every button must be added here to be deselected and
        // recolored. A recreated view brings new buttons, so the old ones go.
        buttons.clear();
        buttons.add(relaxButton);
        buttons.add(readButton);
        buttons.add(energizeButton);
        buttons.add(custom1Button);
        buttons.add(custom2Button);

        // These value pairs are the same ones updateButtons compares the lamp's warm and cold
        // levels against, so changing a preset here without changing it there leaves its button
        // never highlighted.
        relaxButton.setOnClickListener(click -> performActionAndShowNoticeIfAutoBrightnessIsOn(()-> lampOrganizerService.setBrightnessWithFetch(40, 0)));
        readButton.setOnClickListener(click -> performActionAndShowNoticeIfAutoBrightnessIsOn(()->lampOrganizerService.setBrightnessWithFetch(40, 60)));
        energizeButton.setOnClickListener(click -> performActionAndShowNoticeIfAutoBrightnessIsOn(()->lampOrganizerService.setBrightnessWithFetch(100, 100)));

        custom1Button.setOnClickListener(click -> {
            // With no active lamp the tap does nothing; with no stored configuration it opens the
            // editor for slot 0 (slot 1 for custom2) instead of applying anything.
            if (lampOrganizerService.hasActiveLamp()) {
                if (lampOrganizerService.getCustom1() == null) {
                    CustomButtonActivity.start(getActivity(), 0);
                }
                else {
                    performActionAndShowNoticeIfAutoBrightnessIsOn(()->lampOrganizerService.getActiveLamp().applyConfiguration(lampOrganizerService.getCustom1()));
                }
            }
        });
        // A long press opens the editor even without an active lamp, so a stored configuration can
        // be replaced; returning true consumes the press so no click follows.
        custom1Button.setOnLongClickListener(click -> {
            CustomButtonActivity.start(getActivity(), 0);
            return true;
        });

        custom2Button.setOnClickListener(click -> {
            if (lampOrganizerService.hasActiveLamp()) {
                if (lampOrganizerService.getCustom2() == null) {
                    CustomButtonActivity.start(getActivity(), 1);
                }
                else {
                    performActionAndShowNoticeIfAutoBrightnessIsOn(() -> lampOrganizerService.getActiveLamp().applyConfiguration(lampOrganizerService.getCustom2()));
                }
            }
        });
        custom2Button.setOnLongClickListener(click -> {
                CustomButtonActivity.start(getActivity(), 1);
                return true;
        });

        updateButtonsOnPreDraw();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The broadcast receiver is registered only between onResume and onPause, so lamp changes
        // made while paused are caught up here.
        updateButtonsOnPreDraw();
    }

    private void updateButtonsOnPreDraw() {
        // Before the view exists or after it is destroyed this is null, and nothing is scheduled.
        final View view = getView();
        if (view != null) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    updateButtons();
                    // The listener removes itself so it fires once, and returning false cancels
                    // this draw pass, so the next one shows the updated selection and colors.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }

    @Receiver(actions = "lamp-changed", local = true, registerAt = Receiver.RegisterAt.OnResumeOnPause)
    void onLampChangedReceived() {
        updateButtons();
    }

    private void performActionAndShowNoticeIfAutoBrightnessIsOn(Runnable postAction) {
        // With auto brightness on, the action runs only when the user taps Ok; dismissing the
        // dialog any other way drops it.
        if (lampOrganizerService.getActiveLamp().getAutoBrightness()) {
            AlertDialog ad = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.notice_title))
                    .setMessage(getString(R.string.notice_autobrightness_off))
                    .setNeutralButton(
                            "Ok",
                            (dialog, which) -> {
                                postAction.run();
                            })
                    .create();
            ad.show();
        }
        else {
            postAction.run();
        }
    }

    private void updateButtons() {

        deselectAllButtons();

        // Without the service no custom data or lamp state can be read, so the buttons are only
        // recolored, all deselected.
        if (lampOrganizerService == null) {
            updateAllButtonTextAndImageColors();
            return;
        }
        LampConfiguration custom1Data = lampOrganizerService.getCustom1();
        LampConfiguration custom2Data = lampOrganizerService.getCustom2();
        if (custom1Data == null) {
            // An empty custom button keeps whatever text it had and only gets the disabled
            // background; it stays enabled, so a tap opens the editor.
            custom1Button.setBackground(ambientDisabled);
            custom1Button.setEnabled(true);
        }
        else {
            // Only a configured button gets its text from the configuration name; it also gets a
            // fresh background drawable each time, while empty slots share the single injected
            // ambientDisabled drawable.
            custom1Button.setText(custom1Data.getName());
            custom1Button.setEnabled(true);
            custom1Button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ambient_button_background));
        }

        if (custom2Data == null) {
            custom2Button.setEnabled(true);
            custom2Button.setBackground(ambientDisabled);
        }
        else {
            custom2Button.setText(custom2Data.getName());
            custom2Button.setEnabled(true);
            custom2Button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ambient_button_background));
        }

        if (lampOrganizerService.hasActiveLamp()) {
            Lamp activeLamp = lampOrganizerService.getActiveLamp();
            int warm = activeLamp.getWarm();
            int cold = activeLamp.getCold();

                // The first match wins, and presets are checked before customs. For example, warm
                // 40 and cold 60 selects read even if custom1 stores 40/60, so at most one button
                // is highlighted, and none if nothing matches.
                if (warm == 40 && cold == 0) {
                    relaxButton.setSelected(true);
                } else if (warm == 40 && cold == 60) {
                    readButton.setSelected(true);
                } else if (warm == 100 && cold == 100) {
                    energizeButton.setSelected(true);
                } else if (custom1Data != null && warm == custom1Data.getWarm() && cold == custom1Data.getCold()) {
                    custom1Button.setSelected(true);
                } else if (custom2Data != null && warm == custom2Data.getWarm() && cold == custom2Data.getCold()) {
                    custom2Button.setSelected(true);
                }
        }

        // Colors depend on isSelected, so this must come after the selection above.
        updateAllButtonTextAndImageColors();
    }

    private void deselectAllButtons() {
        for (AppCompatButton button : buttons) {
            button.setSelected(false);
        }
    }

    private void updateAllButtonTextAndImageColors() {
        for (AppCompatButton b : buttons) {
            if (b.isSelected()) {
                applyColorToButtonTextAndImage(b, whiteColor);
            }
            else {
                applyColorToButtonTextAndImage(b, settingsHeaderTextColor);
            }
        }
    }

    private void applyColorToButtonTextAndImage(AppCompatButton button, int color) {
        button.setTextColor(color);
        // Index 2 of getCompoundDrawables is the right-hand drawable; buttons without one only get
        // their text colored.
        Drawable compoundDrawable = button.getCompoundDrawables()[2];
        if (compoundDrawable != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                compoundDrawable.setTint(color);
            } else {
                // Before Lollipop, an SRC_IN color filter paints the drawable's opaque pixels in
                // the color, giving the same look as setTint.
                compoundDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
            // Setting the drawable again makes the button show the tinted drawable;
            // setCompoundDrawables keeps the drawable's current bounds, and only the right-hand
            // slot is kept.
            button.setCompoundDrawables( null,  null,  compoundDrawable,  null);
        }

    }
}
