/*
 * Keeps the last auto brightness choice as one boolean in the default SharedPreferences; the
 * getter and the setter share the key below.
 */
package de.garlavia.leitz.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Small settings kept in the app's default SharedPreferences.
 */
public class PreferenceHelper {

    private static final String LAST_AUTO_BRIGHTNESS = "lastKnownAutoBrightness";

    public static boolean getLastKnownAutoBrightnessConfig(Context context) {
        // Reads false until a value has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LAST_AUTO_BRIGHTNESS, false);
    }

    public static void saveLastKnownAutoBrightnessConfig(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(LAST_AUTO_BRIGHTNESS, enabled).apply();
    }
}
