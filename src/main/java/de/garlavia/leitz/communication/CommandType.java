/*
 * Lists the lamp commands, each with a String.format pattern that Command fills with target values
 * and a wait in milliseconds used after a failed write.
 */
package de.garlavia.leitz.communication;

public enum CommandType {

    DATA("6e00000000000000000e", 150),
    FLUSH("0e00000000000000000e", 150),
    BRIGHTNESS("10000%03d%03de0000000e", 210),
    ENABLE_AUTOBRIGHTNESS("2%04d%03d%03de0000000e", 500),
    DISABLE_AUTOBRIGHTNESS("3%04d%03d%03de0000000e", 500),
    ENABLE_AUTOONOFF("70000%03d%03de0000000e", 200),
    DISABLE_AUTOONOFF("80000%03d%03de0000000e", 200);

    private final String command;
    private final long sleepTime;

    private CommandType(String s, long sleepTime) {
        command = s;
        this.sleepTime = sleepTime;
    }

    /**
     * Returns the raw format pattern, which Command passes straight to String.format.
     */
    public String toString() {
        return command;
    }

    public long getSleepTime() {
        return sleepTime;
    }
}
