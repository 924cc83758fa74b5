/*
 * Chooses how LampInfoItemView.bind styles a card's title, border and Bluetooth icon.
 */
package de.garlavia.leitz.view.card;

public enum LampInfoCardMode {
    SettingsKnownLampMode,
    SettingsNearbyLampSetupMode,
    SetupNearbyLampMode
}
