/*
 * A lamp card whose child views, drawables, colours and LampOrganizerService are injected through
 * AndroidAnnotations when built by LampInfoItemView_.build. create sets the display mode, and then
 * the adapter calls bind for each lamp. bind sets the title and connection spinner, and, by mode,
 * the title colour, border and Bluetooth icon from the service's active-lamp and reachability
 * state. updateProgress can run alone after a click to refresh just the spinner.
 */
package de.garlavia.leitz.view.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garlavia.leitz.R;
import de.garlavia.leitz.communication.LampInfo;
import de.garlavia.leitz.communication.LampOrganizerService;
import de.garlavia.leitz.util.LeitzUtil;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;

@EViewGroup(R.layout.settings_card_layout)
public class LampInfoItemView extends FrameLayout {

    @ViewById(R.id.lamp_item_card_view)
    CardView cardView;
    @ViewById(R.id.lamp_item_title)
    TextView title;
    @ViewById(R.id.lamp_item_bluetooth_image)
    ImageView bluetoothImageView;
    @ViewById(R.id.lamp_item_progress)
    ProgressBar connectionProgress;
    @ViewById(R.id.lamp_item_background)
    View background;
    @Bean
    LampOrganizerService lampOrganizerService;
    @DrawableRes(R.drawable.bluetooth_grey)
    Drawable bluetoothGrey;
    @DrawableRes(R.drawable.bluetooth_green)
    Drawable bluetoothGreen;
    @DrawableRes(R.drawable.green_border)
    Drawable greenBorder;
    @ColorRes(R.color.leitz_green)
    int leitzGreen;
    @ColorRes(R.color.grey_dark)
    int greyDark;
    @ColorRes(R.color.grey_medium)
    int greyMedium;
    private LampInfo lampInfo;
    private LampInfoCardMode mode;

    public LampInfoItemView(Context context) {
        super(context);
    }

    public LampInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LampInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds through LampInfoItemView_ so the injected fields are filled. The mode must be set
     * here before bind, which dereferences it.
     */
    public static LampInfoItemView create(Context context, LampInfoCardMode mode) {
        LampInfoItemView lampItemView = LampInfoItemView_.build(context);
        lampItemView.mode = mode;
        return lampItemView;
    }

    void bind(LampInfo lampInfo) {
        this.lampInfo = lampInfo;
        String name = lampInfo.getName();
        title.setText(LeitzUtil.getLampDisplayName(name));

        updateProgress();

        // Known-lamp cards have three states. The active lamp, matched by name, gets green text, a
        // green border and a green icon. A reachable lamp gets dark grey text and a grey icon;
        // otherwise the text is medium grey and the icon hidden. The last two clear the
        // background, so a recycled card loses an earlier border.
        if (mode.equals(LampInfoCardMode.SettingsKnownLampMode)) {
            if (lampOrganizerService.hasActiveLamp() &&
                    lampOrganizerService.getActiveLamp().getName().equals(lampInfo.getName())) {
                title.setTextColor(leitzGreen);
                background.setBackground(greenBorder);
                bluetoothImageView.setImageDrawable(bluetoothGreen);
                bluetoothImageView.setVisibility(VISIBLE);
            } else if (lampOrganizerService.isLampReachable(lampInfo)) {
                title.setTextColor(greyDark);
                background.setBackground(null);
                bluetoothImageView.setImageDrawable(bluetoothGrey);
                bluetoothImageView.setVisibility(VISIBLE);
            } else {
                title.setTextColor(greyMedium);
                background.setBackground(null);
                bluetoothImageView.setVisibility(GONE);
            }
        } else if (mode.equals(LampInfoCardMode.SetupNearbyLampMode)) {
            // Nearby cards set only the icon, leaving title colour and background as the layout
            // defines them.
            bluetoothImageView.setVisibility(GONE);
        } else {
            bluetoothImageView.setImageDrawable(bluetoothGrey);
            bluetoothImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the spinner only when the service's lamp to connect equals this card's lamp by
     * LampInfo.equals. A null lamp to connect hides it.
     */
    void updateProgress() {
        LampInfo lampToConnect = lampOrganizerService.getLampToConnect();
        if (lampToConnect != null && lampToConnect.equals(lampInfo)) {
            connectionProgress.setVisibility(VISIBLE);
        } else {
            connectionProgress.setVisibility(GONE);
        }
    }

}
