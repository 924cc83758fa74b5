/*
 * Wires ControlFragment to its layout and to the lamp's change broadcast, following the fragment
 * lifecycle. onCreate registers the fragment on its own notifier and injects the service.
 * onCreateView keeps or inflates the root view, and onViewCreated fires the notifier so that
 * onViewChanged binds the color pad and then runs init(). Broadcasts sent while the fragment is
 * paused are not delivered.
 */
package de.garlavia.leitz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.garlavia.leitz.communication.LampOrganizerService_;
import de.garlavia.leitz.view.DragView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the color pad, injects the service and registers the "lamp-changed"
 * receiver declared on ControlFragment; build instances through builder().
 */
public final class ControlFragment_
    extends ControlFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier during onCreate;
     * notifyViewChanged later calls each of them with this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the current view hierarchy; it is null before onCreateView and after onDestroyView,
     * and view lookups then return null.
     */
    private View contentView_;
    private final IntentFilter intentFilter1_ = new IntentFilter();

    private final BroadcastReceiver onReceiveLampChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ControlFragment_.this.onReceiveLampChanged();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration in init_ lands on it;
        // the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Runs only when the superclass supplies no view; attach is false because the fragment
            // manager adds the returned view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_control, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the destroyed hierarchy's views; onViewChanged binds them again when a new view is
        // created.
        dragView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        lampOrganizerService = LampOrganizerService_.getInstance_(getActivity());
        // Same action as Lamp.LAMP_CHANGED_INTENT, which the lamp broadcasts after each answer it
        // parses.
        intentFilter1_.addAction("lamp-changed");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after contentView_ is set, so the lookups in onViewChanged can find the color pad
        // inside it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ControlFragment_.FragmentBuilder_ builder() {
        return new ControlFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dragView = ((DragView) hasViews.internalFindViewById(R.id.colorPad));
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered while resumed and removed in onPause, so each registration has a matching
        // unregistration and the handler runs on the main thread.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReceiveLampChangedReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReceiveLampChangedReceiver_);
        super.onPause();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ControlFragment_.FragmentBuilder_, ControlFragment>
    {


        @Override
        public ControlFragment build() {
            ControlFragment_ fragment_ = new ControlFragment_();
            // Carries the arguments collected on the builder into the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
