/*
 * Extends IntelligenceFragment and wires its annotations. In onCreate it gets the
 * LampOrganizerService and prepares the "lamp-changed" filter. After the view exists,
 * onViewChanged looks up each bound view, attaches listeners that forward to the parent's
 * handlers, then calls init. The local receiver runs from onResume to onPause. onDestroyView nulls
 * every view field, so handlers that check for null skip work while no view exists.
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
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import de.garlavia.leitz.communication.LampOrganizerService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IntelligenceFragment_
    extends IntelligenceFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects listeners registered during onCreate and tells them when the view has been created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout; null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final IntentFilter intentFilter1_ = new IntentFilter();

    private final BroadcastReceiver onReceiveLampChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            IntelligenceFragment_.this.onReceiveLampChanged();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ attaches here, then
        // restores the previous one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection and filter setup happen before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static IntelligenceFragment_.FragmentBuilder_ builder() {
        return new IntelligenceFragment_.FragmentBuilder_();
    }

    /**
     * Returns null until a content view exists, so lookups made too early yield null rather than
     * throwing.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // assigned.
        return ((T) findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the layout when the superclass supplies no view. attachToRoot is
        // false because the fragment manager adds the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_intelligence, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        onOffSwitch = null;
        brightnessSwitch = null;
        ageCell = null;
        occupationCell = null;
        age = null;
        occupation = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Service obtained from LampOrganizerService_ using the hosting activity as context.
        lampOrganizerService = LampOrganizerService_.getInstance_(getActivity());
        intentFilter1_.addAction("lamp-changed");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view lookups in onViewChanged find the inflated content.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        onOffSwitch = ((Switch) hasViews.internalFindViewById(R.id.autoOnOffSwitch));
        brightnessSwitch = ((Switch) hasViews.internalFindViewById(R.id.autoBrightnessSwitch));
        ageCell = hasViews.internalFindViewById(R.id.ageCell);
        occupationCell = hasViews.internalFindViewById(R.id.occupationCell);
        age = ((TextView) hasViews.internalFindViewById(R.id.age));
        occupation = ((TextView) hasViews.internalFindViewById(R.id.occupation));
        View view_autoBrightnessSwitchLabel = hasViews.internalFindViewById(R.id.autoBrightnessSwitchLabel);
        View view_autoOnOffSwitchLabel = hasViews.internalFindViewById(R.id.autoOnOffSwitchLabel);
        // An id absent from the layout leaves its field null and gets no listener.
        if (ageCell!= null) {
            ageCell.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IntelligenceFragment_.this.onAgeCellClicked();
                }

            }
            );
        }
        if (occupationCell!= null) {
            occupationCell.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IntelligenceFragment_.this.onOccupationCellClicked();
                }

            }
            );
        }
        if (view_autoBrightnessSwitchLabel!= null) {
            view_autoBrightnessSwitchLabel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IntelligenceFragment_.this.onAutoBrightnessSwitchLabel();
                }

            }
            );
        }
        if (view_autoOnOffSwitchLabel!= null) {
            view_autoOnOffSwitchLabel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IntelligenceFragment_.this.onAutoOnOffSwitchLabel();
                }

            }
            );
        }
        // From here on, every checked change on this switch, programmatic or by touch, runs
        // onAutoBrightnessSwitch.
        if (brightnessSwitch!= null) {
            brightnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    IntelligenceFragment_.this.onAutoBrightnessSwitch(b);
                }

            }
            );
        }
        if (onOffSwitch!= null) {
            onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    IntelligenceFragment_.this.onAutoOnOffSwitch(b);
                }

            }
            );
        }
        // Runs only after all views are bound and the listeners are attached.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered after super.onResume, so the parent's refresh finishes before a broadcast can
        // call onReceiveLampChanged.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReceiveLampChangedReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring onResume, so no broadcast reaches the
        // fragment while paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReceiveLampChangedReceiver_);
        super.onPause();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<IntelligenceFragment_.FragmentBuilder_, IntelligenceFragment>
    {


        @Override
        public IntelligenceFragment build() {
            IntelligenceFragment_ fragment_ = new IntelligenceFragment_();
            // args is the bundle collected by FragmentBuilder and becomes the fragment's
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
