/*
 * Lets the user set the lamp's light by dragging on a colour pad and keeps the pad in step with
 * the active lamp. DragView callbacks send the touch position to the lamp service, throttled to
 * moves of more than 10 units. While the page is visible and resumed, a Timer asks the active lamp
 * for data about once a second. Each "lamp-changed" broadcast then moves the pad to the lamp's
 * warm and cold values and sets the red-dot image from auto brightness. A drag started with auto
 * brightness on stops polling and ends with a notice.
 */
package de.garlavia.leitz;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.util.Log;

import de.garlavia.leitz.communication.Lamp;
import de.garlavia.leitz.communication.LampOrganizerService;
import de.garlavia.leitz.view.DragView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_control)
public class ControlFragment extends Fragment implements DragView.DragListener {
    private static final String TAG = ControlFragment.class.getSimpleName();

    @ViewById(R.id.colorPad)
    DragView dragView;

    @Bean
    LampOrganizerService lampOrganizerService;

    /**
     * Set only when a drag starts with auto brightness on; onEndDrag clears it, so the notice
     * shows once per such drag.
     */
    private boolean showDisabledAutodimWarning = false;

    /**
     * Non-null exactly while polling runs; start and stop check it so at most one timer exists.
     */
    private Timer refreshTimer;

    /**
     * lastX and lastY hold the last position sent, while currentX and currentY hold the latest one
     * seen; the latter is sent at drag end so a final move under the threshold still reaches the
     * lamp.
     */
    private int lastX;
    private int lastY;
    private int currentX;
    private int currentY;

    public static ControlFragment create() {
        return ControlFragment_.builder().build();
    }

    public ControlFragment() {
    }

    @Override
    public void onStartDrag() {
        // Polling is stopped for this drag and is restarted in onEndDrag only on the notice path.
        if (lampOrganizerService != null && lampOrganizerService.hasActiveLamp() && lampOrganizerService.getActiveLamp().getAutoBrightness()) {
            showDisabledAutodimWarning = true;
            stopContinuousUpdates();
        }
    }

    @Override
    public void onEndDrag() {
        if (showDisabledAutodimWarning) {
            showDisabledAutodimWarning = false;

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.notice_title))
                    .setMessage(getString(R.string.notice_autobrightness_off))
                    .setNeutralButton("Ok", (dialogInterface, which) -> {
                        // Pressing Ok sends the final position once more.
                        if (lampOrganizerService != null)lampOrganizerService.setBrightness(currentX, currentY);
                    }).create();
            dialog.show();
            // Switches the pad to the non-activated image to match the notice.
            dragView.setUsesActivatedImage(false);
            // the drag is over: polling goes on
            startContinuousUpdates();
        }
        // Runs on every drag end, so on the notice path the position is sent here and again on Ok.
        if (lampOrganizerService != null) lampOrganizerService.setBrightness(currentX, currentY);
    }

    @Override
    public void onDrag(int x, int y) {
        Log.d(TAG, "Received touch");
        if (lampOrganizerService != null && lampOrganizerService.hasActiveLamp()) {
            Log.d(TAG, "Dispatching x " + x + " and y: " + y + " values.");
            currentX = x;
            currentY = y;
            // From a last sent point of (0,0), a move to (6,8) is exactly 10 and is not sent,
            // while (7,8) is about 10.63 and is sent; lastX and lastY start at 0 and carry over
            // between drags.
            if (distance(currentX, currentY, lastX, lastY) > 10) {
                lampOrganizerService.setBrightness(x, y);
                lastX = x;
                lastY = y;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Polls only when visible with an active lamp; any other case, including a null service,
        // stops polling.
        if (lampOrganizerService != null && lampOrganizerService.hasActiveLamp() && isVisibleToUser) {
            startContinuousUpdates(); // poll the lamp while the page is visible
        } else {
            // do not send any messages unless we are in the foreground
            stopContinuousUpdates();
        }

        adjustRedDot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // polling that onPause stopped goes on while the page is visible
        if (getUserVisibleHint() && lampOrganizerService != null && lampOrganizerService.hasActiveLamp()) {
            startContinuousUpdates();
        }
        adjustRedDot();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopContinuousUpdates();
    }

    @AfterViews
    void init() {
        dragView.listener = this;
    }

    @Receiver(actions = "lamp-changed", local = true, registerAt = Receiver.RegisterAt.OnResumeOnPause)
    void onReceiveLampChanged() {
        // Skips the pad update before views are bound or without an active lamp, but still
        // refreshes the red dot.
        if (lampOrganizerService != null && lampOrganizerService.hasActiveLamp() && dragView != null) {
            Lamp activeLamp = lampOrganizerService.getActiveLamp();
            Log.i(TAG, "warm: " + activeLamp.getWarm());
            Log.i(TAG, "cold: " + activeLamp.getCold());

            dragView.setLampValues(activeLamp.getWarm(), activeLamp.getCold());
        }
        adjustRedDot();
    }

    private double distance(int x1, int y1, int x2, int y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    private void startContinuousUpdates() {
        Log.v(TAG, "startContinuousUpdates");
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // The first run is immediate (new Date()), then every 990 ms on the Timer's own thread
            // rather than the UI thread.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.v(TAG, " -- timer triggered requestData() ");
                    if (lampOrganizerService != null && lampOrganizerService.hasActiveLamp()) {
                        lampOrganizerService.getActiveLamp().requestData();
                    }
                }
            }, new Date(), 990);
        }
    }

    private void stopContinuousUpdates() {
        Log.v(TAG, "stopContinuousUpdates");
        if (refreshTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared for start to
            // create a new one.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void adjustRedDot() {
        if (dragView != null && lampOrganizerService != null && lampOrganizerService.hasActiveLamp()) {
            // The red-dot image mirrors the lamp's auto-brightness flag and stays unchanged
            // without an active lamp.
            dragView.setUsesActivatedImage(lampOrganizerService.getActiveLamp().getAutoBrightness());
        }
    }
}
