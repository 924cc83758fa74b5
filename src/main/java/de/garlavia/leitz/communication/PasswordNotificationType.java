/*
 * Password notification kinds, each carrying a numeric code from 0 to 3 returned by getValue.
 */
package de.garlavia.leitz.communication;

public enum PasswordNotificationType {

    PASSWORD_WAS_CONFIRMED(0x00),
    PASSWORD_INACTIVE(0x01),
    PASSWORD_NOW_ENABLED(0x02),
    PASSWORD_NOW_DISABLED(0x03);

    private int value = 0;

    private PasswordNotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
