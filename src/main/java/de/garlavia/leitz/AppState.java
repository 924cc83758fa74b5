package de.garlavia.leitz;

/**
 * Application runstates.
 */
public enum AppState {
    /**
     * State not yet determined.
     */
    UNKNOWN,
    /**
     * Bluetooth is turned off.
     */
    BLUETOOTH_DISABLED,
    /**
     * LocationServices GPS position provider is turned off.
     */
    LOCATIONSERVICES_DISABLED,
    /**
     * LocationServices GPS position is disabled by user setting.
     */
    LOCATIONSERVICES_PERMISSION_MISSING,
    /**
     * Scanning for a matching bluetooth device.
     */
    SEARCHING,
    /**
     * App setup should be triggered
     */
    SETUP,
    /**
     * Sending connect request for the lamp device matching us.
     */
    CONNECTING,
    /**
     * App has a valid connection to the lamp.
     */
    CONNECTED;
}
