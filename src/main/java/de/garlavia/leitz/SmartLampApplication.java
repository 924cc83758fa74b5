/*
 * Application class whose only work is having AndroidAnnotations inject a TrackingService bean at
 * startup; its post-injection hook is empty.
 */
package de.garlavia.leitz;

import android.app.Application;

import de.garlavia.leitz.analytics.TrackingService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

@EApplication
public class SmartLampApplication extends Application {

  @Bean
  TrackingService trackingService;

  @AfterInject
  protected void init() {
  }

}
