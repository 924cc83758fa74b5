/*
 * Connects SettingsActivity to its layout, its menu and four local receivers. onCreate injects the
 * lamp organizer service and fills the filters before super.onCreate. The later setContentView
 * fires the notifier, so onViewChanged binds the two lamp lists, the buttons and the hints, then
 * calls init() and after it initViews(). While the activity is resumed, "UpdateLayout",
 * "KnownLamps" and "NearbyLampAdded" each reach their own handler, and "service-changed",
 * "nearby-changed" and "known-changed" all reach onLampsChanged.
 */
package de.garlavia.leitz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.garlavia.leitz.communication.LampOrganizerService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets the content view and options menu, injects the service and views, runs
 * init() then initViews() and registers the local receivers declared on SettingsActivity while
 * resumed.
 */
public final class SettingsActivity_
    extends SettingsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final IntentFilter intentFilter3_ = new IntentFilter();
    /**
     * Holds three actions, so a single receiver handles every one of those changes.
     */
    private final IntentFilter intentFilter4_ = new IntentFilter();

    private final BroadcastReceiver updateLayoutsReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Hands the intent on so updateLayouts can read its extras.
            SettingsActivity_.this.updateLayouts(intent);
        }

    }
    ;
    private final BroadcastReceiver onKnownLampsLoadedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            SettingsActivity_.this.onKnownLampsLoaded();
        }

    }
    ;
    private final BroadcastReceiver onNearbyLampAddedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            SettingsActivity_.this.onNearbyLampAdded();
        }

    }
    ;
    private final BroadcastReceiver onLampsChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            SettingsActivity_.this.onLampsChanged();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while init_ registers the listener and
        // super.onCreate runs; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged through the override below, so the views are bound only after
        // super.onCreate.
        setContentView(R.layout.activity_settings);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        lampOrganizerService = LampOrganizerService_.getInstance_(this);
        intentFilter1_.addAction("UpdateLayout");
        intentFilter2_.addAction("KnownLamps");
        intentFilter3_.addAction("NearbyLampAdded");
        intentFilter4_.addAction("service-changed");
        intentFilter4_.addAction("nearby-changed");
        intentFilter4_.addAction("known-changed");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; an id that is not in the layout gives null, which each cast in
        // onViewChanged passes on.
        return ((T) super.findViewById(id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.settings_menu, menu);
        // Same settings_menu as the custom button screen; the superclass result decides whether it
        // is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        knownLampsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.knownLampsRecyclerView));
        nearbyLampsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.nearbyLampsRecyclerView));
        customButton1 = ((Button) hasViews.internalFindViewById(R.id.customButton1));
        customButton2 = ((Button) hasViews.internalFindViewById(R.id.customButton2));
        revertUpdateButton = ((Button) hasViews.internalFindViewById(R.id.revertUpdateButton));
        knownLampsHint = ((TextView) hasViews.internalFindViewById(R.id.knownLampsHint));
        nearbyLampsHint = ((TextView) hasViews.internalFindViewById(R.id.nearbyLampsHint));
        aboutButton = ((Button) hasViews.internalFindViewById(R.id.aboutButton));
        supportButton = ((Button) hasViews.internalFindViewById(R.id.supportButton));
        // init() runs before initViews(), and both run only after all nine fields above are bound.
        init();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(updateLayoutsReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onKnownLampsLoadedReceiver_, intentFilter2_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onNearbyLampAddedReceiver_, intentFilter3_);
        // A broadcast carrying any of the three actions in intentFilter4_ calls onLampsChanged
        // once.
        LocalBroadcastManager.getInstance(this).registerReceiver(onLampsChangedReceiver_, intentFilter4_);
    }

    @Override
    public void onPause() {
        // Removes all four receivers, so none fires while the activity is paused; onResume
        // registers each of them again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateLayoutsReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onKnownLampsLoadedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNearbyLampAddedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onLampsChangedReceiver_);
        super.onPause();
    }

}
