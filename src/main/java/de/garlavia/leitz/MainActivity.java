/*
 * Shows either the tabbed lamp pager or one full-screen status panel (Bluetooth off, location off,
 * location permission missing, searching or connecting, or a setup list of nearby lamps), chosen
 * from the AppState that LampOrganizerService reports. The state is read on each resume and also
 * arrives through local "UpdateLayout" broadcasts, which are registered only between onResume and
 * onPause. updateLayoutForAppState ignores a repeated state, stores the new one, refreshes the
 * options menu, and then sets the panel visibility and the action bar navigation mode. The
 * annotations make AndroidAnnotations generate a subclass that binds the @ViewById views and @Bean
 * instances before initUi runs.
 */
package de.garlavia.leitz;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.garlavia.leitz.analytics.TrackingService;
import de.garlavia.leitz.communication.Lamp;
import de.garlavia.leitz.communication.LampInfo;
import de.garlavia.leitz.communication.LampOrganizerService;
import de.garlavia.leitz.view.CustomViewPager;
import de.garlavia.leitz.view.card.LampInfoCardAdapter;
import de.garlavia.leitz.view.card.LampInfoCardMode;
import de.garlavia.leitz.view.card.OnItemClickListener;

import net.hockeyapp.android.Tracking;
import net.hockeyapp.android.UpdateManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

/**
 * The layout and options menu are applied by the generated subclass, which is why the lint check
 * for an unregistered activity is suppressed here.
 */
@EActivity(R.layout.activity_main)
@OptionsMenu(R.menu.main_menu)
@SuppressLint("Registered")
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener {


    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Bound to the main looper in onCreate and used only to post the delayed recheck after a
     * location permission grant.
     */
    private Handler mHandler;

    @ViewById(R.id.pager)
    CustomViewPager mViewPager;

    /**
     * Supplies the current AppState, the active lamp and the nearby lamp list that every layout
     * decision here reads.
     */
    @Bean
    LampOrganizerService lampOrganizerService;

    /**
     * In each state that updateLayoutForAppState handles, at most one of these status panels is
     * visible, and the pager is shown only in CONNECTED.
     */
    @ViewById(R.id.bleNotEnabledLayout)
    View bleDisabledLayout;

    @ViewById(R.id.locationServiceNotEnabledLayout)
    View locationServiceNotAvailable;

    @ViewById(R.id.locationServicePermissionMissingLayout)
    View locationServicePermissionMissing;

    @ViewById(R.id.searchingLayout)
    View searchingLayout;

    /**
     * This one text view is shared by SEARCHING and CONNECTING, which show the same panel with
     * different text.
     */
    @ViewById(R.id.searchLamp)
    TextView searchingLayoutTextView;

    @ViewById(R.id.setupLayout)
    View setupLayout;

    @ViewById(R.id.openAppSettingsBtn)
    Button openAppSettings;

    @ViewById(R.id.openSettingsBtn)
    Button openSettings;

    @ViewById(R.id.setupNearbyLampsRecyclerView)
    RecyclerView setupLampsRecyclerView;

    @Bean
    TrackingService trackingService;

    /**
     * Request code passed to requestPermissions for both the coarse and fine location permissions
     * and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_FINE_LOCATION = 0;

    /**
     * The state last drawn. It starts as UNKNOWN, so the first non-null state from the service
     * always differs and is applied.
     */
    private AppState appState = AppState.UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(Looper.getMainLooper());
        checkForUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends usage tracking here, paired with startUsage in onResume, so tracking covers only
        // the time the activity is in the foreground.
        UpdateManager.unregister();
        Tracking.stopUsage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracking.startUsage(this);
        checkForCrashes();
        // Runs on every resume, including after the user returns from a system settings screen
        // opened by the buttons below. If the state has not changed, nothing is redrawn.
        lampOrganizerService.checkState();
        updateLayoutForAppState(lampOrganizerService.getCurrentState());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FINE_LOCATION:
                // Only the first result is checked, which is the coarse location permission. An
                // empty array means nothing was granted, and nothing happens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Waits 100 ms and then recreates the activity only if location services are
                    // on. If they are off, the screen stays as it is until the next resume or
                    // UpdateLayout broadcast.
                    mHandler.postDelayed(() -> {
                        if(lampOrganizerService.isLocationServiceEnabled()) {
                            recreate();
                        }
                    }, 100);
                }

        }
        // other 'case' lines to check for other permissions this app might request
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem powerItem = menu.findItem(R.id.action_power);
        boolean hasActiveLamp = lampOrganizerService.hasActiveLamp();
        // Both items are shown only while a lamp is active. invalidateOptionsMenu in
        // updateLayoutForAppState makes this run again on each state change. The null checks cover
        // a menu that lacks either item.
        if (powerItem != null) powerItem.setVisible(hasActiveLamp);
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        if (settingsItem != null) settingsItem.setVisible(hasActiveLamp);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The power item toggles the active lamp if there is one and always consumes the event,
        // even when no lamp is active.
        if (item.getItemId() == R.id.action_power) {
            if (lampOrganizerService != null && lampOrganizerService.hasActiveLamp()) {
                Lamp lamp = lampOrganizerService.getActiveLamp();
                lamp.togglePower();
            }
            return true;
        }
        // every other item opens the settings
        if (lampOrganizerService != null && lampOrganizerService.hasActiveLamp()) {
            Intent intent = new Intent(this, SettingsActivity_.class);
            startActivity(intent);
        }
        // Returns false even after starting settings, so the selection is still reported as not
        // handled.
        return false;
    }

    @Override
    public void onTabSelected(final ActionBar.Tab tab, FragmentTransaction ft) {
        final int currentPosition = tab.getPosition();
        runOnUiThread(() -> {
            // Position 1 (the Controls tab, by the order in configureActionBar) turns off swiping,
            // so that page can be left only by choosing another tab. For example, selecting tab 1
            // disables paging and then shows page 1, and selecting tab 2 enables paging and shows
            // page 2.
            switch (currentPosition) {
                default:
                    if (currentPosition == 1) {
                        mViewPager.setPagingEnabled(false);
                    } else {
                        mViewPager.setPagingEnabled(true);
                    }
                    mViewPager.setCurrentItem(currentPosition);
            }
        });
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Receiver(actions = "AutoConnect", local = true, registerAt = Receiver.RegisterAt.OnResumeOnPause)
    public void onAutoConnect() {
        // If no lamp is pending, the toast is still shown, with a blank name in the formatted
        // message.
        LampInfo lampInfo = lampOrganizerService.getLampToConnect();
        Toast.makeText(this, getString(R.string.autoconnecting, lampInfo == null ? "" : lampInfo.getName()), Toast.LENGTH_SHORT).show();
    }


    @Receiver(actions = "UpdateLayout", local = true, registerAt = Receiver.RegisterAt.OnResumeOnPause)
    public void updateLayouts(Intent i) {
        Log.wtf(TAG, "UPDATE_LAYOUT_INTENT");
        lampOrganizerService.getCurrentState();
        // The new state is decoded from the broadcast intent. A null result leaves the layout
        // unchanged, because updateLayoutForAppState returns early on null.
        AppState newState = LampOrganizerService.resolveAppStateFromIntent(i);
        updateLayoutForAppState(newState);

    }

    private void updateLayoutForAppState(AppState newState) {
        Log.i(TAG, "updateLayoutForAppState : " + newState);
        // Skipping an unchanged state means side effects such as the permission request or
        // rebuilding the setup list happen once per entry into a state, not once per broadcast.
        if (newState == null || appState == newState) return;
        invalidateOptionsMenu();
        // Any state not named in the switch, such as UNKNOWN, is stored here but changes no view.
        appState = newState;
        switch (newState) {
            case SEARCHING:
                bleDisabledLayout.setVisibility(View.GONE);
                locationServiceNotAvailable.setVisibility(View.GONE);
                locationServicePermissionMissing.setVisibility(View.GONE);
                searchingLayout.setVisibility(View.VISIBLE);
                searchingLayoutTextView.setText(getString(R.string.ble_searching));
                setupLayout.setVisibility(View.GONE);
                toggleNavigationMode(false);
                break;
            case BLUETOOTH_DISABLED:
                bleDisabledLayout.setVisibility(View.VISIBLE);
                locationServiceNotAvailable.setVisibility(View.GONE);
                locationServicePermissionMissing.setVisibility(View.GONE);
                searchingLayout.setVisibility(View.GONE);
                setupLayout.setVisibility(View.GONE);
                toggleNavigationMode(false);
                break;
            case LOCATIONSERVICES_PERMISSION_MISSING:
                bleDisabledLayout.setVisibility(View.GONE);
                locationServiceNotAvailable.setVisibility(View.GONE);
                locationServicePermissionMissing.setVisibility(View.VISIBLE);
                searchingLayout.setVisibility(View.GONE);
                setupLayout.setVisibility(View.GONE);
                toggleNavigationMode(false);
                // Asks for permission as soon as this panel appears. The answer comes back through
                // onRequestPermissionsResult.
                showPermissionDialog();
                break;
            case LOCATIONSERVICES_DISABLED:
                bleDisabledLayout.setVisibility(View.GONE);
                locationServiceNotAvailable.setVisibility(View.VISIBLE);
                locationServicePermissionMissing.setVisibility(View.GONE);
                searchingLayout.setVisibility(View.GONE);
                setupLayout.setVisibility(View.GONE);
                toggleNavigationMode(false);
                break;
            case CONNECTED:
                // If no active lamp exists yet, nothing is changed here and appState is reset, so a
                // later CONNECTED event redraws.
                if (lampOrganizerService.getActiveLamp() != null) {
                    bleDisabledLayout.setVisibility(View.GONE);
                    locationServiceNotAvailable.setVisibility(View.GONE);
                    locationServicePermissionMissing.setVisibility(View.GONE);
                    searchingLayout.setVisibility(View.GONE);
                    setupLayout.setVisibility(View.GONE);
                    toggleNavigationMode(true);
                } else {
                    appState = AppState.UNKNOWN;
                }
                break;
            case SETUP:
                bleDisabledLayout.setVisibility(View.GONE);
                locationServiceNotAvailable.setVisibility(View.GONE);
                locationServicePermissionMissing.setVisibility(View.GONE);
                searchingLayout.setVisibility(View.GONE);
                setupLayout.setVisibility(View.VISIBLE);
                // The nearby list is rebuilt each time SETUP is entered, in addition to the
                // rebuilds triggered by NearbyLampAdded.
                initSetupList();
                toggleNavigationMode(false);
                break;
            case CONNECTING:
                bleDisabledLayout.setVisibility(View.GONE);
                locationServiceNotAvailable.setVisibility(View.GONE);
                locationServicePermissionMissing.setVisibility(View.GONE);
                searchingLayout.setVisibility(View.VISIBLE);
                searchingLayoutTextView.setText(getString(R.string.ble_connecting));
                setupLayout.setVisibility(View.GONE);
                toggleNavigationMode(false);
                break;
        }
    }

    @Receiver(actions = "NearbyLampAdded", local = true, registerAt = Receiver.RegisterAt.OnResumeOnPause)
    public void onNearbyLampAdded() {
        // Rebuilds the adapter in any state. The list is visible only while SETUP is shown.
        initSetupList();
    }

    @AfterViews
    void initUi() {
        // Runs from the generated onCreate once the views are bound, before the first onResume. It
        // ends by hiding the pager and the tabs, so they appear only when a CONNECTED state with
        // an active lamp arrives.
        Log.d(this.getClass().getName(), "Service Connected");
        lampOrganizerService.checkState();
        configureActionBar();
        mViewPager.setAdapter(new DemoCollectionPagerAdapter(getSupportFragmentManager()));
        mViewPager.setPagingEnabled(true);
        // Keeps up to three pages on either side of the current page alive, so nearby tab pages
        // are not rebuilt when switching.
        mViewPager.setOffscreenPageLimit(3);
        openAppSettings.setOnClickListener(v -> {
            // Opens this app's details page in system settings so the user can grant the location
            // permission by hand. The flags keep that screen out of the back stack and out of the
            // recent tasks list.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        });
        openSettings.setOnClickListener(v -> {
            // Opens the system location settings. On return, onResume rechecks the state.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        });
        toggleNavigationMode(false);

    }

    private void initSetupList() {
        // If the nearby list is null, nothing is done and any earlier adapter stays in place.
        if (lampOrganizerService != null && lampOrganizerService.getNearbyLamps() != null) {
            setupLampsRecyclerView.setTag("nearByMapsRecyclerView");
            final LampInfoCardAdapter lampInfoCardAdapter = new LampInfoCardAdapter(lampOrganizerService.getNearbyLamps(), new OnItemClickListener() {
                @Override
                public void onItemClick(View childView, int position) {
                    Log.d(TAG, "setup view nearby lamp clicked - position is: " + position);
                    // The clicked position indexes the same list that was handed to the adapter,
                    // so the service can map it back to a lamp.
                    lampOrganizerService.selectedNearbyLamp(position);

                }

                @Override
                public void onItemLongPress(View childView, int position) {

                }
            }, LampInfoCardMode.SetupNearbyLampMode);
            setupLampsRecyclerView.setAdapter(lampInfoCardAdapter);
            setupLampsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            setupLampsRecyclerView.setClickable(true);
        }
    }

    private void configureActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.drawable.logo);
            // Tabs are added in the order Ambience (0), Controls (1), Intelligence (2). These
            // positions are what onTabSelected switches on. Without an action bar, no tabs are
            // created.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.addTab(actionBar.newTab().setText(R.string.tab_label_ambience).setTabListener(this));
            actionBar.addTab(actionBar.newTab().setText(R.string.tab_label_controls).setTabListener(this));
            actionBar.addTab(actionBar.newTab().setText(R.string.tab_label_intelligence).setTabListener(this));
        }
    }

    private void toggleNavigationMode(boolean value) {
        // Does nothing if the action bar or the pager is missing. true shows the pager with tab
        // navigation, and false hides the pager and drops to standard navigation.
        if (getSupportActionBar() != null && mViewPager != null) {
            ActionBar actionBar = getSupportActionBar();
            if (value) {
                mViewPager.setVisibility(View.VISIBLE);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            } else {
                mViewPager.setVisibility(View.GONE);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        }
    }

    private void checkForCrashes() {
    }

    private void checkForUpdates() {
    }

    private void showPermissionDialog() {
        // Requests both location permissions only when the service reports them missing, under
        // request code REQUEST_FINE_LOCATION.
        if (!LampOrganizerService.checkPermission(this)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_FINE_LOCATION);
        }
    }
}
