package de.garlavia.leitz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import de.garlavia.leitz.analytics.TrackingService_;
import de.garlavia.leitz.communication.LampOrganizerService_;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts each test as a fresh app process would: the app's singletons are dropped, since
 * Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String LAMP_NAME = "Leitz_Lampe";
    static final String LAMP_MAC = "00:11:22:33:44:55";

    @Before
    public void freshProcess() throws Exception {
        setStatic(LampOrganizerService_.class, "instance_", null);
        setStatic(TrackingService_.class, "instance_", null);
        // LocalBroadcastManager keeps its receivers in this static instance, so an old one would
        // still get this test's broadcasts.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        // Writes left over from a previous test would keep settle() looping until its deadline.
        commandTasks().clear();
    }

    /** Ends the app as its process would end, scans included, and launches it again. */
    ActivityController<MainActivity_> restart(ActivityController<?> running) throws Exception {
        // The activity is torn down first, and any scans its teardown leaves are stopped below.
        running.pause().stop().destroy();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The list is copied because stopLeScan changes the list being walked.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            adapter.stopLeScan(scan);
        }
        freshProcess();
        return launch();
    }

    /** Launches the app with the stand-in lamp found, tapped in setup and connected. */
    static ActivityController<MainActivity_> launchConnected(LampStandIn lamp) {
        ActivityController<MainActivity_> controller = launch();
        lamp.advertise();
        settle();
        // This assumes the only advertising lamp is the first card.
        controller.get().setupLampsRecyclerView.getChildAt(0).performClick();
        settle();
        return controller;
    }

    /** Bluetooth on, location granted and the stand-in lamp in range: where most jobs start. */
    static LampStandIn lampInRange() {
        LampStandIn.switchOnBluetooth();
        grantLocation();
        return new LampStandIn(LAMP_NAME, LAMP_MAC);
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Sets the lamp by hand to warm 40, cold 60, which also ends the auto brightness that the
     * first start turns on with its defaults.
     */
    static void byHand(MainActivity_ activity) {
        activity.lampOrganizerService.setBrightnessWithFetch(40, 60);
        settle();
    }

    /** The phone's Bluetooth goes on or off, with the broadcast that the system sends. */
    static void switchBluetooth(int state) {
        // The adapter state is set before the broadcast, so receivers that query the adapter see
        // the new state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        settle();
    }

    static ActivityController<MainActivity_> launch() {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        settle();
        return controller;
    }

    /** Lets the main looper run for a second of app time, and the lamp's writes until they are done. */
    static void settle() {
        long deadline = System.currentTimeMillis() + 5000;
        // It takes at least 20 steps of 50 ms, one second of looper time. It goes on while lamp
        // writes are pending, for at most 5 s of real time.
        for (int i = 0; i < 20 || (!commandTasks().isEmpty() && System.currentTimeMillis() < deadline); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep lets writes on other threads progress between looper steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the last step posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lamp writes that are queued or running (Command.TASKS). */
    static List<?> commandTasks() {
        try {
            // The lookup is by name, so these tests rely on Command keeping a static List called
            // TASKS.
            return (List<?>) getStatic(Class.forName("de.garlavia.leitz.communication.Command"), "TASKS");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // This lets the private static fields of these classes be read and written.
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
