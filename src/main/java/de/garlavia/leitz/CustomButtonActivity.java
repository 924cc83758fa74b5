/*
 * Edits one of two custom lamp presets: position 0 selects custom1 and any other value selects
 * custom2. init loads the stored preset, or a new one when none exists, and posts filling the name
 * field and pad. Each drag writes x as warm and y as cold into the preset without contacting the
 * lamp. Only the Done menu item saves, and only when the trimmed name is not blank.
 */
package de.garlavia.leitz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.EditText;

import de.garlavia.leitz.communication.LampConfiguration;
import de.garlavia.leitz.communication.LampOrganizerService;
import de.garlavia.leitz.view.DragView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_button)
@OptionsMenu(R.menu.settings_menu)
public class CustomButtonActivity extends AppCompatActivity implements DragView.DragListener {

    @ViewById(R.id.colorPad)
    DragView dragView;
    @ViewById(R.id.button_title)
    EditText nameField;

    @Bean
    LampOrganizerService lampOrganizerService;

    /**
     * Set by start; 0 means custom1, every other value custom2.
     */
    @Extra
    int position;

    private LampConfiguration config;

    public static void start(Context context, int position) {
        CustomButtonActivity_.intent(context)
                .position(position)
                .start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Saves and closes; leaving any other way discards the edits.
            case R.id.done:
                saveConfig();
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStartDrag() {
    }

    @Override
    public void onEndDrag() {
    }

    @Override
    public void onDrag(int x, int y) {
        config.setWarm(x);
        config.setCold(y);
    }

    @AfterViews
    void init() {
        assert dragView != null;
        dragView.listener = this;
        if (position == 0) {
            config = lampOrganizerService.getCustom1();
        } else {
            config = lampOrganizerService.getCustom2();
        }

        if (config == null) {
            // Nothing stored yet: start from a fresh configuration.
            config = new LampConfiguration();
        }

        // Posted to the name field's queue, so the field and pad are filled after init returns.
        nameField.post(() -> {
            nameField.setText(config.getName());
            dragView.setLampValues(config.getWarm(), config.getCold());
        });

        configureActionBar();
    }

    private void configureActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setLogo(R.drawable.logo);
            bar.setTitle("");
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayUseLogoEnabled(true);
        }
    }

    private void saveConfig() {
        // The name is trimmed, so "  Reading " is stored as "Reading"; a blank name saves nothing,
        // yet Done still finishes the activity.
        if (nameField.getText().toString().trim().length() > 0) {
            config.setName(nameField.getText().toString().trim());
            if (position == 0) {
                lampOrganizerService.setCustom1(config);
            } else {
                lampOrganizerService.setCustom2(config);
            }
        }
    }
}
