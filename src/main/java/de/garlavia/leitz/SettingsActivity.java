/*
 * Settings screen that shows the known and nearby lamps held by LampOrganizerService in two
 * RecyclerViews and rebuilds both lists whenever local broadcasts report a change. A tap is routed
 * to the service by reading the tag of the card's parent list, and a long press on a known lamp
 * asks for confirmation before it is removed. Leaving through the done item or the back key first
 * tells the service that searching was aborted. A CONNECTED broadcast instead finishes without
 * that call. The known-lamp lists are written to shared preferences on every pause.
 */
package de.garlavia.leitz;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.garlavia.leitz.communication.LampOrganizerService;
import de.garlavia.leitz.view.card.LampInfoCardAdapter;
import de.garlavia.leitz.view.card.LampInfoCardMode;
import de.garlavia.leitz.view.card.OnItemClickListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_settings)
@OptionsMenu(R.menu.settings_menu)
public class SettingsActivity extends AppCompatActivity implements OnItemClickListener {

  private static final String TAG = SettingsActivity.class.getSimpleName();
  /**
   * These two tags are set on the recycler views and compared case-insensitively in the click
   * handlers to tell which list a card came from.
   */
  private static final String KNOWN_LAMPS_VIEW_TAG = "knownLampsRecyclerView";
  private static final String NEARBY_LAMPS_VIEW_TAG = "nearByMapsRecyclerView";
  private LampInfoCardAdapter knownLampsLampInfoCardAdapter;
  private LampInfoCardAdapter nearByLampsLampInfoCardAdapter;
  /**
   * True only while updateLampLists is rebuilding; a call that arrives during a rebuild is skipped
   * rather than nested.
   */
  private boolean setupRunning;
  @Bean
  LampOrganizerService lampOrganizerService;

  @ViewById(R.id.knownLampsRecyclerView)
  RecyclerView knownLampsRecyclerView;
  @ViewById(R.id.nearbyLampsRecyclerView)
  RecyclerView nearbyLampsRecyclerView;
  @ViewById(R.id.customButton1)
  Button customButton1;
  @ViewById(R.id.customButton2)
  Button customButton2;
  @ViewById(R.id.revertUpdateButton)
  Button revertUpdateButton;
  @ViewById(R.id.knownLampsHint)
  TextView knownLampsHint;
  @ViewById(R.id.nearbyLampsHint)
  TextView nearbyLampsHint;
  @ViewById(R.id.aboutButton)
  Button aboutButton;
  @ViewById(R.id.supportButton)
  Button supportButton;

  @Override
  public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
    super.onCreate(savedInstanceState, persistentState);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the done item is handled here; every other item falls through to the superclass.
    switch (item.getItemId()) {
      case R.id.done:
        closeSettingsActivity();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The back key goes through closeSettingsActivity so the service gets the aborted-search state
   * before the activity finishes.
   */
  @Override
  public void onBackPressed() {
    closeSettingsActivity();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Saves the service's known-lamp lists each time the activity is paused.
    if (lampOrganizerService != null) {
      lampOrganizerService.writeKnownLampListsToSharedPrefernces();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onItemClick(View childView, int position) {
    // The clicked card's parent is the RecyclerView tagged in init or the update methods. Its tag
    // picks which service call receives the position, which indexes the list that adapter was
    // built from.
    RecyclerView recyclerView = (RecyclerView)childView.getParent();
    String parentViewTag = recyclerView.getTag().toString();
    if (parentViewTag.equalsIgnoreCase(KNOWN_LAMPS_VIEW_TAG)) {
      handleKnownLampClick(position);
    } else if (parentViewTag.equalsIgnoreCase(NEARBY_LAMPS_VIEW_TAG)) {
      handleNearByLampClick(position);
    }
  }

  @Override
  public void onItemLongPress(View childView, int position) {
    RecyclerView recyclerView = (RecyclerView)childView.getParent();
    // Only known lamps react to a long press; a long press on a nearby lamp is ignored.
    if (recyclerView != null
            && recyclerView.getTag().toString().equalsIgnoreCase(KNOWN_LAMPS_VIEW_TAG)) {
      handleKnownLampLongPress(position);
    }
  }

  @AfterViews
  public void init() {
    // The service is put into the searching state before any list is built.
    lampOrganizerService.needsSearchingState();

    // Each update replaces both adapters, so the adapters set up below are replaced again by the
    // final updateLampLists call.
    updateLampLists();

    nearbyLampsRecyclerView.setTag(NEARBY_LAMPS_VIEW_TAG);
    nearByLampsLampInfoCardAdapter = new LampInfoCardAdapter(lampOrganizerService.getNearbyLamps(), this,
            LampInfoCardMode.SettingsNearbyLampSetupMode);
    nearbyLampsRecyclerView.setAdapter(nearByLampsLampInfoCardAdapter);
    nearbyLampsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

    knownLampsRecyclerView.setTag(KNOWN_LAMPS_VIEW_TAG);
    knownLampsLampInfoCardAdapter = new LampInfoCardAdapter(lampOrganizerService.getKnownLamps(), this,
            LampInfoCardMode.SettingsKnownLampMode);
    knownLampsRecyclerView.setAdapter(knownLampsLampInfoCardAdapter);
    knownLampsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

    updateLampLists();
  }

  @Receiver(actions = "UpdateLayout", local = true, registerAt = Receiver.RegisterAt.OnResumeOnPause)
  public void updateLayouts(Intent intent) {
    // SEARCHING closes the screen with the aborted-search call; CONNECTED finishes without it; a
    // null result or any other state leaves the screen open.
    AppState appState = LampOrganizerService.resolveAppStateFromIntent(intent);
    if (appState != null && appState.equals(AppState.SEARCHING)) {
      closeSettingsActivity();
    } else if (appState != null && appState.equals(AppState.CONNECTED)) {
      finish();
    }
  }

  @Receiver(actions = "KnownLamps", local = true, registerAt = Receiver.RegisterAt.OnResumeOnPause)
  public void onKnownLampsLoaded() {
    updateLampLists();
  }

  @Receiver(actions = "NearbyLampAdded", local = true, registerAt = Receiver.RegisterAt.OnResumeOnPause)
  public void onNearbyLampAdded() {
    updateNearbyLampList();
  }

  @AfterViews
  protected void initViews() {
    // Resets the rebuild guard, wires the buttons and gives the action bar a logo-only look.
    setupRunning = false;
    initBtns();
    configureActionBar();
  }

  void initBtns() {
    // The numbers 0 and 1 tell CustomButtonActivity which of the two custom buttons to configure.
    customButton1.setOnClickListener(view -> setupButton(0));
    customButton2.setOnClickListener(view -> setupButton(1));
    aboutButton.setOnClickListener(view -> ImprintActivity.start(
            this
    ));

    // Opens the same ImprintActivity as the about button, but passes the extra argument 1.
    supportButton.setOnClickListener(view -> ImprintActivity.start(
            this,
            1
    ));

    // The revert-update button is always hidden on this screen.
    revertUpdateButton.setVisibility(View.GONE);
  }

  @Receiver(
          actions = {
                  "service-changed",
                  "nearby-changed",
                  "known-changed"
          },
          local = true, registerAt = Receiver.RegisterAt.OnResumeOnPause
  )
  public void onLampsChanged() {
    updateLampLists();
  }

  void closeSettingsActivity() {
    lampOrganizerService.needsSearchingAbortedState();
    finish();
  }

  private void updateLampLists() {
    // guard against re-entrant updates while the lists are being rebuilt
    if (!setupRunning) {
      // The flag is cleared again after the rebuild, including when the service is null and
      // nothing is rebuilt.
      setupRunning = true;
      if (lampOrganizerService != null) {
        updateNearbyLampList();
        updateKnownLampList();
      }
      setupRunning = false;
    }
  }

  /**
   * Builds a new adapter on every call instead of updating the existing one. It then styles the
   * hint by list size: with 0 known lamps it shows no_known_lamps_hint at size 14 in dark grey and
   * makes the list unclickable; otherwise it shows unbind_bind_hint at size 12 in the description
   * colour.
   */
  private void updateKnownLampList() {
    knownLampsRecyclerView.setTag(KNOWN_LAMPS_VIEW_TAG);
    knownLampsLampInfoCardAdapter = new LampInfoCardAdapter(lampOrganizerService.getKnownLamps(), this,
            LampInfoCardMode.SettingsKnownLampMode);
    knownLampsRecyclerView.setAdapter(knownLampsLampInfoCardAdapter);
    knownLampsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    if (lampOrganizerService.getKnownLamps().size() == 0) {
      knownLampsHint.setText(R.string.no_known_lamps_hint);
      toggleHintStyle(false, knownLampsHint);
      knownLampsRecyclerView.setClickable(false);
    } else {
      knownLampsHint.setText(R.string.unbind_bind_hint);
      toggleHintStyle(true, knownLampsHint);
      knownLampsRecyclerView.setClickable(true);
    }
    knownLampsLampInfoCardAdapter.notifyDataSetChanged();
  }

  /**
   * Same steps as the known-lamp list, using the nearby lamps, bind_hint and no_nearby_lamps_hint.
   */
  private void updateNearbyLampList() {
    nearbyLampsRecyclerView.setTag(NEARBY_LAMPS_VIEW_TAG);
    nearByLampsLampInfoCardAdapter = new LampInfoCardAdapter(lampOrganizerService.getNearbyLamps(), this,
            LampInfoCardMode.SettingsNearbyLampSetupMode);
    nearbyLampsRecyclerView.setAdapter(nearByLampsLampInfoCardAdapter);
    nearbyLampsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    if (lampOrganizerService.getNearbyLamps().size() == 0) {
      nearbyLampsHint.setText(R.string.no_nearby_lamps_hint);
      toggleHintStyle(false, nearbyLampsHint);
      nearbyLampsRecyclerView.setClickable(false);
    } else {
      // Only the non-empty branch sets the list visible; nothing in this method hides it.
      nearbyLampsRecyclerView.setVisibility(View.VISIBLE);
      nearbyLampsHint.setText(R.string.bind_hint);
      toggleHintStyle(true, nearbyLampsHint);
      nearbyLampsRecyclerView.setClickable(true);
    }
    nearByLampsLampInfoCardAdapter.notifyDataSetChanged();
  }

  /**
   * A true argument gives the smaller subtitle look (12, description colour); false gives the
   * larger dark-grey look used for empty-list messages. Both sizes are scaled pixels, the
   * setTextSize default.
   */
  private void toggleHintStyle(boolean subTitleStyle, TextView textView) {
    if (subTitleStyle) {
      textView.setTextSize(12);
      textView.setTextColor(
              ContextCompat.getColor(
                      this,
                      R.color.settings_description_text_color
              )
      );
    } else {
      textView.setTextSize(14);
      textView.setTextColor(
              ContextCompat.getColor(
                      this,
                      R.color.grey_dark
              )
      );
    }
  }

  private void configureActionBar() {
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setLogo(R.drawable.logo);
      // The title is set empty so only the logo shows in the action bar.
      actionBar.setTitle("");
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayUseLogoEnabled(true);
    }
  }

  private void setupButton(int buttonNumber) {
    CustomButtonActivity.start(
            this, buttonNumber
    );
  }

  private void handleKnownLampClick(int position) {
    lampOrganizerService.selectedKnownLamp(position);
  }

  private void handleNearByLampClick(int position) {
    lampOrganizerService.selectedNearbyLamp(position);
  }

  private void handleKnownLampLongPress(int position) {
    Log.d(TAG, "lamp long pressed - position is: " + position);
    AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.remove_lamp_dialog_title))
            .setMessage(getString(R.string.remove_lamp_dialog_description))
            .setNegativeButton("Abbrechen", (dialogInterface, which) -> {
            })
            .setNeutralButton("Bestätigen", (dialogInterface, which) -> {
              // Confirming removes the lamp through the service. Position 0 ends the activity, and
              // any other position rebuilds both lists. The cancel button does nothing.
              lampOrganizerService.longPressedKnownLamp(position);
              if (position == 0) {
                finish();
              } else {
                updateLampLists();
              }
            })
            .create();
    dialog.show();
  }

}
