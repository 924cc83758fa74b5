/*
 * Mutable lamp settings: a name, warm and cold values that default to 50, and lux values that
 * BrightnessValue indexes by age group 0, 1 or 2.
 */
package de.garlavia.leitz.communication;

public class LampConfiguration {

    private String name = "";
    private int warm = 50;
    private int cold = 50;
    /**
     * Stays null until setLuxValues is called, and BrightnessValue needs at least three entries.
     */
    private int[] luxValues;

    public int getWarm() {
        return warm;
    }

    public void setWarm(int warm) {
        this.warm = warm;
    }

    public int getCold() {
        return cold;
    }

    public void setCold(int cold) {
        this.cold = cold;
    }

    public int[] getLuxValues() {
        return luxValues;
    }

    public void setLuxValues(int... luxValues) {
        // Stores the given array reference itself, not a copy of it.
        this.luxValues = luxValues;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
