package de.garlavia.leitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pad sets the brightness, the lamp is polled while the tab shows, the picker follows. */
public class ControlTest extends AppTestBase {

    @Test
    public void dragSetsBrightnessSkipsSmallMovesAndAlwaysSendsTheEnd() {
        LampStandIn lamp = lampInRange();
        MainActivity_ activity = launchConnected(lamp).get();
        byHand(activity);
        View pad = activity.findViewById(R.id.imageView);
        // The expected values below are worked out for this 250 px width.
        assertEquals(250, pad.getMeasuredWidth());

        touch(pad, MotionEvent.ACTION_DOWN, 62);
        settle();
        // With y 0 warm is 100, and cold is warm * x / 125, so 100 * 62 / 125 = 49.6 is expected
        // as 49.
        assertEquals(100, lamp.getWarm());
        assertEquals(49, lamp.getCold());
        // A move of 4 px, which would give cold 52.8, is expected not to reach the lamp, so cold
        // stays 49.
        touch(pad, MotionEvent.ACTION_MOVE, 66);
        settle();
        assertEquals(49, lamp.getCold());
        touch(pad, MotionEvent.ACTION_UP, 66);
        settle();
        // The up event is sent even though the move before it was skipped: 100 * 66 / 125 = 52.8
        // is expected as 52.
        assertEquals(100, lamp.getWarm());
        assertEquals(52, lamp.getCold());
    }

    @Test
    public void pickerIsRedWithAutoBrightnessAndADragTurnsItOffWithTheNotice() {
        LampStandIn lamp = lampInRange();
        MainActivity_ activity = launchConnected(lamp).get();
        ImageView picker = activity.findViewById(R.id.picker);
        assertTrue(lamp.isAutoBrightness());
        assertEquals(R.drawable.picker_red, shadowOf(picker.getDrawable()).getCreatedFromResId());

        View pad = activity.findViewById(R.id.imageView);
        // No settle between down and up: the notice and the plain picker must be there at once,
        // before any lamp write runs.
        touch(pad, MotionEvent.ACTION_DOWN, 62);
        touch(pad, MotionEvent.ACTION_UP, 62);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.notice_autobrightness_off), shadowOf(notice).getMessage().toString());
        assertEquals(R.drawable.picker, shadowOf(picker.getDrawable()).getCreatedFromResId());
        // Unlike the preset buttons, the drag reaches the lamp without the notice being dismissed.
        settle();
        assertFalse(lamp.isAutoBrightness());
        assertEquals(100, lamp.getWarm());
        assertEquals(49, lamp.getCold());
    }

    @Test
    public void lampIsPolledWhileTheTabShowsAndItsAnswerMovesThePicker() throws InterruptedException {
        LampStandIn lamp = lampInRange();
        ActivityController<MainActivity_> controller = launchConnected(lamp);
        MainActivity_ activity = controller.get();
        byHand(activity);
        // On the first tab the pager still takes a touch, which is what the check after the tab
        // switch is set against.
        assertTrue(activity.mViewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        settle();
        try {
            // the pad takes the drags: the pager does not swipe on this tab
            assertFalse(activity.mViewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
            // The service writes the lamp; the active lamp's warm reads 80 only after a poll has
            // read the lamp back.
            activity.lampOrganizerService.setBrightness(80, 20);
            waitRealTime(2500);
            assertEquals(80, activity.lampOrganizerService.getActiveLamp().getWarm());
            RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) activity.findViewById(R.id.picker).getLayoutParams();
            // warm 80, cold 20 centres the 24 px picker at x 250 / 2 * 20 / 80 = 31, y (1 - 0.8f) * 250 = 49
            assertEquals(31 - 12, place.leftMargin);
            assertEquals(49 - 12, place.topMargin);

            // in the background the polling rests, and it goes on when the app is back
            controller.pause();
            activity.lampOrganizerService.setBrightness(10, 90);
            waitRealTime(2500);
            // While paused the old 80 must stay, so no poll may run during the 2.5 s wait.
            assertEquals(80, activity.lampOrganizerService.getActiveLamp().getWarm());
            controller.resume();
            waitRealTime(2500);
            // After resuming, the 2.5 s wait is expected to cover at least one poll.
            assertEquals(10, activity.lampOrganizerService.getActiveLamp().getWarm());
        } finally {
            // Going back to the first tab in finally ends the control tab's polling whether or not
            // the assertions passed.
            activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(0));
            settle();
        }
    }

    /**
     * Every touch is at y 0, the pad's top edge, which the expected values read as warm 100.
     */
    private static void touch(View pad, int action, float x) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 0, 0));
    }

    /** Idles the main looper while the real poll timer runs. */
    private static void waitRealTime(long millis) throws InterruptedException {
        // Waits on the wall clock, idling the main looper every 10 ms so that poll answers posted
        // to it are handled, then settles for the writes they start.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        settle();
    }
}
