/*
 * Checks that usage time is counted between resume and pause, and checks the app's
 * TrackingService. init builds the Tracker once and keeps the first tracking id, each track
 * overload sends one event hit, and a null event sends none. Hits are read back from the analytics
 * log in dry run.
 */
package de.garlavia.leitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.garlavia.leitz.analytics.Screen;
import de.garlavia.leitz.analytics.TrackingEvent;
import de.garlavia.leitz.analytics.TrackingService;

import net.hockeyapp.android.Tracking;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Usage time while the app is in front, and analytics event hits. */
public class UsageTest extends AppTestBase {

    @Test
    public void usageTimeGrowsFromResumeToPause() throws InterruptedException {
        ActivityController<MainActivity_> controller = launch();
        long before = Tracking.getUsageTime(controller.get());
        // The sleep lasts just over a second, so the usage time, which the assert treats as whole
        // seconds, must grow by at least one.
        Thread.sleep(1100);
        controller.pause();
        assertTrue(Tracking.getUsageTime(controller.get()) >= before + 1);
    }

    @Test
    public void trackerIsBuiltOnceAndEachTrackSendsAnEventHit() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // hits are logged as sent, not sent
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        TrackingService tracking = ((SmartLampApplication) RuntimeEnvironment.getApplication()).trackingService;
        tracking.init("UA-1234-1");
        Tracker tracker = tracking.getTracker();
        // The second init has no effect: the tracker is the same instance and keeps the first
        // tracking id under the &tid key.
        tracking.init("UA-9999-9");
        assertSame(tracker, tracking.getTracker());
        assertEquals("UA-1234-1", tracker.get("&tid"));

        TrackingEvent power = new TrackingEvent("lamp", "power");
        tracking.track(power);
        tracking.track(power, true);
        tracking.track(power, 42L);
        tracking.track(power, "&cd1", "relax");
        tracking.track(power, new Screen("ambience"));
        // Six calls are made but only five hits are expected, because the null event sends none.
        tracking.track(null);

        List<String> hits = sentHits();
        // Polls for up to 10 seconds, running settle() and rereading the log on each pass, because
        // the hits are logged from another thread.
        for (long end = System.currentTimeMillis() + 10000; hits.size() < 5 && System.currentTimeMillis() < end; hits = sentHits()) {
            settle();
        }
        assertEquals(5, hits.size());
        for (String hit : hits) {
            assertTrue(hit, hit.contains("t=event") && hit.contains("ec=lamp") && hit.contains("ea=power") && hit.contains("tid=UA-1234-1"));
        }
        // Hits arrive in call order. track(power, true) gives the label "value" with value 1, and
        // the long 42 becomes the event value.
        assertTrue(hits.get(1).contains("el=value") && hits.get(1).contains("ev=1"));
        assertTrue(hits.get(2).contains("ev=42"));
        // The custom dimension key and value pass through as given, and the Screen's name becomes
        // the event label.
        assertTrue(hits.get(3).contains("cd1=relax"));
        assertTrue(hits.get(4).contains("el=ambience"));
    }

    /** The hits that analytics logs in dry run, as it hands them to its dispatcher on its own thread. */
    private static List<String> sentHits() {
        // Only dry run entries are kept, so other GAv4 log lines are dropped, and the list is
        // rebuilt from the log on each call.
        return ShadowLog.getLogsForTag("GAv4").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Dry run enabled. Would have sent hit:")).collect(Collectors.toList());
    }
}
