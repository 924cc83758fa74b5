/*
 * Connects MainActivity to its layout, its menu and three local broadcasts. onCreate injects the
 * lamp organizer and tracking services and prepares one filter per action before super.onCreate.
 * The setContentView that follows fires the notifier, so onViewChanged binds the pager, the status
 * layouts and the setup list before initUi() runs. Between onResume and onPause, "AutoConnect",
 * "UpdateLayout" and "NearbyLampAdded" reach onAutoConnect, updateLayouts and onNearbyLampAdded on
 * the main thread.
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

import de.garlavia.leitz.analytics.TrackingService_;
import de.garlavia.leitz.communication.LampOrganizerService_;
import de.garlavia.leitz.view.CustomViewPager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets the content view and options menu, injects the beans and views, runs
 * initUi() and registers the three local receivers declared on MainActivity while resumed; the
 * manifest names it as the launcher.
 */
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One filter per receiver, each filled with a single action in init_.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final IntentFilter intentFilter3_ = new IntentFilter();

    private final BroadcastReceiver onAutoConnectReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onAutoConnect();
        }

    }
    ;
    private final BroadcastReceiver updateLayoutsReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is passed on so updateLayouts can read whatever the sender put into it.
            MainActivity_.this.updateLayouts(intent);
        }

    }
    ;
    private final BroadcastReceiver onNearbyLampAddedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onNearbyLampAdded();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so init_ registers the listener on it; the
        // previous notifier returns after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below still notifies
        // onViewChangedNotifier_, where this activity is registered.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        lampOrganizerService = LampOrganizerService_.getInstance_(this);
        trackingService = TrackingService_.getInstance_(this);
        intentFilter1_.addAction("AutoConnect");
        intentFilter2_.addAction("UpdateLayout");
        intentFilter3_.addAction("NearbyLampAdded");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) super.findViewById(id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mViewPager = ((CustomViewPager) hasViews.internalFindViewById(R.id.pager));
        // These four layouts are bound as plain View without a cast, so any view type with these
        // ids fits.
        bleDisabledLayout = hasViews.internalFindViewById(R.id.bleNotEnabledLayout);
        locationServiceNotAvailable = hasViews.internalFindViewById(R.id.locationServiceNotEnabledLayout);
        locationServicePermissionMissing = hasViews.internalFindViewById(R.id.locationServicePermissionMissingLayout);
        searchingLayout = hasViews.internalFindViewById(R.id.searchingLayout);
        searchingLayoutTextView = ((TextView) hasViews.internalFindViewById(R.id.searchLamp));
        setupLayout = hasViews.internalFindViewById(R.id.setupLayout);
        openAppSettings = ((Button) hasViews.internalFindViewById(R.id.openAppSettingsBtn));
        openSettings = ((Button) hasViews.internalFindViewById(R.id.openSettingsBtn));
        setupLampsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.setupNearbyLampsRecyclerView));
        // Runs last, once every field above is bound; an id missing from the layout leaves its
        // field null.
        initUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // SettingsActivity also listens for "UpdateLayout" and "NearbyLampAdded", but each
        // activity does so only while resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(onAutoConnectReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateLayoutsReceiver_, intentFilter2_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onNearbyLampAddedReceiver_, intentFilter3_);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring the registration after super.onResume, so
        // no receiver stays registered while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onAutoConnectReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateLayoutsReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNearbyLampAddedReceiver_);
        super.onPause();
    }

}
