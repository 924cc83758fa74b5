/*
 * Makes LampInfoItemView usable. Its constructors fill the resource fields and fetch
 * LampOrganizerService, and its first onFinishInflate inflates the card layout into itself, then
 * assigns the child view fields through onViewChanged. The build methods construct and call
 * onFinishInflate directly, because such an instance is not inflated from XML, so a built view is
 * complete before bind. View fields stay null until inflation, while resource and service fields
 * are set during construction.
 */
package de.garlavia.leitz.view.card;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garlavia.leitz.R;
import de.garlavia.leitz.communication.LampOrganizerService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LampInfoItemView_ extends LampInfoItemView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Guards against inflating twice when the framework also calls onFinishInflate after XML
     * inflation.
     */
    private boolean alreadyInflated_ = false;

    public LampInfoItemView_(Context context) {
        super(context);
        init_();
    }

    public LampInfoItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LampInfoItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static LampInfoItemView build(Context context) {
        LampInfoItemView_ instance = new LampInfoItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.settings_card_layout, this);
            // Calls onViewChanged on every listener registered with this notifier, which here is
            // this view, filling the view fields.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the registration below lands on it, and restores
        // the previous notifier at the end so other views being set up are unaffected.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bluetoothGrey = ContextCompat.getDrawable(getContext(), R.drawable.bluetooth_grey);
        bluetoothGreen = ContextCompat.getDrawable(getContext(), R.drawable.bluetooth_green);
        greenBorder = ContextCompat.getDrawable(getContext(), R.drawable.green_border);
        leitzGreen = ContextCompat.getColor(getContext(), R.color.leitz_green);
        greyDark = ContextCompat.getColor(getContext(), R.color.grey_dark);
        greyMedium = ContextCompat.getColor(getContext(), R.color.grey_medium);
        lampOrganizerService = LampOrganizerService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LampInfoItemView build(Context context, AttributeSet attrs) {
        LampInfoItemView_ instance = new LampInfoItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LampInfoItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        LampInfoItemView_ instance = new LampInfoItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong view type fails only where the result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cardView = ((CardView) hasViews.internalFindViewById(R.id.lamp_item_card_view));
        title = ((TextView) hasViews.internalFindViewById(R.id.lamp_item_title));
        bluetoothImageView = ((ImageView) hasViews.internalFindViewById(R.id.lamp_item_bluetooth_image));
        background = hasViews.internalFindViewById(R.id.lamp_item_background);
        connectionProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.lamp_item_progress));
    }
}
