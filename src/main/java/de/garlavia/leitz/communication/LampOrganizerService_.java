/*
 * Lazily creates one LampOrganizerService_ holding the application context, injects that context
 * into the inherited field and runs init.
 */
package de.garlavia.leitz.communication;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LampOrganizerService_ extends LampOrganizerService {
	
	
	
	private static LampOrganizerService_ instance_;
	
	private Context context_;
	
	private LampOrganizerService_(Context context) {
		context_ = context;
	}
	
	/**
	 * The check and creation are unsynchronized; the view notifier is set to null during
	 * construction and then restored.
	 */
	public static LampOrganizerService_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			// The application context is used so the singleton does not keep the caller's context.
			instance_ = new LampOrganizerService_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}
	
	private void init_() {
		context = context_;
		init();
	}

}
