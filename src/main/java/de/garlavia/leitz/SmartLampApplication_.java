package de.garlavia.leitz;

import de.garlavia.leitz.analytics.TrackingService_;

/**
 * Subclass that injects the TrackingService bean into SmartLampApplication and then runs its
 * init(); the manifest names this class as the application.
 */
public final class SmartLampApplication_
    extends SmartLampApplication
{

    @Override
    public void onCreate() {
        // init_ runs first, so trackingService is set and init() has run before
        // SmartLampApplication's onCreate body.
        init_();
        super.onCreate();
    }

    private void init_() {
        trackingService = TrackingService_.getInstance_(this);
        init();
    }

}
