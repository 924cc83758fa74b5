/*
 * Wraps one Google Analytics tracker shared across the app and turns TrackingEvent objects into
 * analytics event hits. init must run before any track call with a non-null event, because the
 * track methods use the tracker without a null check. Each track overload first logs the call,
 * then returns early on a null event. Otherwise it sends an event hit whose category and action
 * come from the event, plus an optional label, numeric value or custom parameter. getTracker hands
 * out the same tracker for other kinds of hits.
 */
package de.garlavia.leitz.analytics;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * AndroidAnnotations generates the TrackingService_ subclass, which keeps the single instance and
 * fills in the context field.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TrackingService {

    /**
     * The lock is static, so concurrent init calls on any instance still create at most one
     * tracker.
     */
    private static final Object MUTEX = new Object();

    private static final String TAG = TrackingService.class.getSimpleName();

    /**
     * Delegates to the generated subclass, where the first call fixes the instance and the context
     * passed on later calls is ignored.
     */
    public static TrackingService getInstance(Context context) {
        return TrackingService_.getInstance_(context);
    }

    /**
     * Stays null until init has run.
     */
    private Tracker tracker;

    /**
     * Injected by the generated subclass with the application context, not the caller's context.
     */
    @RootContext
    Context context;

    private final static String TRACKING_PREFIX = "tracking ";

    public void init(String gaTrackingID) {

        Log.v(TAG, "initializing");

        // The null check sits inside the lock, so a second init with a different tracking ID keeps
        // the first tracker.
        synchronized (MUTEX) {
            if( tracker == null ) {
                GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
                googleAnalytics.setLocalDispatchPeriod(30);
                // The cast holds because Android's application context is the Application object.
                googleAnalytics.enableAutoActivityReports((Application) context.getApplicationContext());
                tracker = googleAnalytics.newTracker(gaTrackingID);
            }
        }

        Log.v(TAG, "initialized");
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void track(@Nullable TrackingEvent event) {

        // Logging comes before the null check, so a null event still shows up in the log as
        // "tracking null".
        Log.d(TAG, TRACKING_PREFIX + event);

        // A null event is dropped without sending anything.
        if( event == null )
            return;

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getName())
                .build());
    }

    public void track(@Nullable TrackingEvent event, boolean value) {

        Log.d(TAG, TRACKING_PREFIX + event + " value " + value);

        if( event == null )
            return;

        // Event values are numeric, so true is sent as 1 and false as 0 under the label "value".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getName())
                .setLabel("value")
                .setValue(value ? 1 : 0)
                .build());
    }

    public void track(@Nullable TrackingEvent event, long longValue) {

        Log.d(TAG, TRACKING_PREFIX + event + " longValue " + longValue);

        if( event == null )
            return;

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getName())
                .setLabel("value")
                .setValue(longValue)
                .build());
    }

    public void track(@Nullable TrackingEvent event, String key, String value) {

        Log.d(TAG, TRACKING_PREFIX + event + " key:  " + key + ", value: " + value);

        if( event == null )
            return;

        // setAll merges the map into the hit's raw parameters, so key is used directly as a hit
        // parameter name rather than as a label.
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getName())
                .setAll(params)
                .build());
    }

    public void track(@Nullable TrackingEvent event, @Nullable Screen screen) {

        Log.d(TAG, TRACKING_PREFIX + event + " on screen " + screen);

        if( event == null )
            return;

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getName());

        // Without a screen the hit is sent with no label at all.
        if( screen != null ) {
            eventBuilder.setLabel(screen.getScreenName());
        }

        tracker.send(eventBuilder.build());
    }
}
