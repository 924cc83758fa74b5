package de.garlavia.leitz.analytics;

/**
 * A screen of the app, named in analytics as the label of the events sent on it.
 */
public class Screen {

    private final String screenName;

    public Screen(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * Gives the bare name, so a Screen can stand where its name is written out.
     */
    @Override
    public String toString() {
        return screenName;
    }
}
