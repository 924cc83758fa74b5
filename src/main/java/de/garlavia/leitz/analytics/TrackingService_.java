/*
 * Generated singleton holder for TrackingService: the first getInstance_ call builds the instance
 * from the application context and injects that context, and later calls return the same instance.
 */
package de.garlavia.leitz.analytics;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrackingService_
    extends TrackingService
{

    private static TrackingService_ instance_;
    private Context context_;

    private TrackingService_(Context context) {
        context_ = context;
    }

    public static TrackingService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared while the bean is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TrackingService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
