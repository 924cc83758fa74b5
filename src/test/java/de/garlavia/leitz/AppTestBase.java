package de.garlavia.leitz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import de.garlavia.leitz.analytics.TrackingService_;
import de.garlavia.leitz.communication.LampOrganizerService_;

import java.lang.reflect.Field;
import java.time.Duration;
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
        ((List<?>) getStatic(Class.forName("de.garlavia.leitz.communication.Command"), "TASKS")).clear();
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static ActivityController<MainActivity_> launch() {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        settle();
        return controller;
    }

    /** Lets the main looper and the lamp's writes run for about a second of app time. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
