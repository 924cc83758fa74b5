package de.garlavia.leitz.analytics;

/**
 * An analytics event: the category it is filed under and its name, sent as the event's action.
 */
public class TrackingEvent {

    private final String category;
    private final String name;

    public TrackingEvent(String category, String name) {
        this.category = category;
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Category "ui" and name "tap" print as "ui/tap".
        return category + "/" + name;
    }
}
