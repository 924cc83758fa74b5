package de.garlavia.leitz.util;

/**
 * Helpers for showing lamp data.
 */
public class LeitzUtil {

    /**
     * The advertised name with its underscores shown as spaces; no name gives an empty one.
     */
    public static String getLampDisplayName(String name) {
        // The trim runs after the replace, so "Leitz_Lampe_" gives "Leitz Lampe" with no trailing
        // space.
        return name == null ? "" : name.replace('_', ' ').trim();
    }
}
