/*
 * Extends AmbienceFragment with the view lookup, resource loading and broadcast wiring it relies
 * on. onCreate installs this fragment's notifier while init_ loads drawables, colours and the lamp
 * service and registers the fragment for view callbacks. onCreateView keeps the root view, and
 * onViewCreated fires the notifier, whose onViewChanged binds the five buttons and then calls
 * init. Local "lamp-changed" broadcasts are received only between onResume and onPause and are
 * forwarded to onLampChangedReceived. onDestroyView drops the root view and button references.
 */
package de.garlavia.leitz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.garlavia.leitz.communication.LampOrganizerService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AmbienceFragment_
    extends AmbienceFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the root view from onCreateView; while it is null (before the view exists or after
     * onDestroyView) findViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Receives its single action in init_, so it is empty until onCreate has run.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onLampChangedReceivedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            AmbienceFragment_.this.onLampChangedReceived();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier stays current through init_ and super.onCreate, so the
        // registration in init_ attaches here; the previous notifier is put back afterwards so the
        // shared one is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes priority; fragment_ambience is inflated only when super returns
        // null, and it is not attached because the container adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ambience, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        relaxButton = null;
        energizeButton = null;
        readButton = null;
        custom1Button = null;
        custom2Button = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Uses getActivity, so init_ needs an attached fragment, which onCreate provides.
        ambientDisabled = ContextCompat.getDrawable(getActivity(), R.drawable.ambient_disabled);
        settingsHeaderTextColor = ContextCompat.getColor(getActivity(), R.color.settings_header_text_color);
        whiteColor = ContextCompat.getColor(getActivity(), R.color.white);
        lampOrganizerService = LampOrganizerService_.getInstance_(getActivity());
        intentFilter1_.addAction("lamp-changed");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, so the button fields are set before init runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AmbienceFragment_.FragmentBuilder_ builder() {
        return new AmbienceFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        relaxButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.relaxButton));
        energizeButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.energizeButton));
        readButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.readButton));
        custom1Button = ((AppCompatButton) hasViews.internalFindViewById(R.id.custom1));
        custom2Button = ((AppCompatButton) hasViews.internalFindViewById(R.id.custom2));
        // init runs only after all five buttons are assigned; an id missing from the layout leaves
        // that field null.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so lamp changes are ignored while the fragment is
        // paused.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onLampChangedReceivedReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onLampChangedReceivedReceiver_);
        super.onPause();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AmbienceFragment_.FragmentBuilder_, AmbienceFragment>
    {


        @Override
        public AmbienceFragment build() {
            // Returns this subclass so the wiring above applies, with the builder's args as the
            // fragment arguments.
            AmbienceFragment_ fragment_ = new AmbienceFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
