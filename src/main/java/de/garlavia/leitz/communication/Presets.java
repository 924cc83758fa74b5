/*
 * Builds and caches five named lamp configurations, each with warm and cold levels and three lux
 * values. Names come from string resources of the first context passed.
 */
package de.garlavia.leitz.communication;

import android.content.Context;

import de.garlavia.leitz.R;

import java.util.ArrayList;
import java.util.List;

public class Presets {
    private static List<LampConfiguration> presets;

    /**
     * Built on first call and not synchronized; callers get the cached list itself, so changes
     * they make show up in later calls.
     */
    public static List<LampConfiguration> getAvailablePresets(Context c){
        if(presets == null){
            createPresets(c);
        }
        return presets;
    }

    /**
     * Fixed order: fine, read, write, screen, relax. In each lux triple the second value is about
     * 1.5 times and the third about twice the first, for example 524, 786, 1048.
     */
    private static void createPresets(Context c){
        presets = new ArrayList<>();

        LampConfiguration fine = new LampConfiguration();
        fine.setName(c.getString(R.string.fine));
        fine.setWarm(100);
        fine.setCold(100);
        fine.setLuxValues(524, 786, 1048);

        // LampOrganizerService.loadPresets finds the stored dynamic configuration by name in this
        // list.
        presets.add(fine);

        LampConfiguration read = new LampConfiguration();
        read.setName(c.getString(R.string.read));
        read.setWarm(40);
        read.setCold(60);
        read.setLuxValues(341,511, 681);

        presets.add(read);

        LampConfiguration writing = new LampConfiguration();
        writing.setName(c.getString(R.string.write));
        writing.setWarm(60);
        writing.setCold(40);
        writing.setLuxValues(236,354,472);

        presets.add(writing);

        LampConfiguration screen = new LampConfiguration();
        screen.setName(c.getString(R.string.screen));
        screen.setWarm(80);
        screen.setCold(20);
        screen.setLuxValues(131,196,262);

        presets.add(screen);

        LampConfiguration relax = new LampConfiguration();
        relax.setName(c.getString(R.string.relax));
        relax.setWarm(100);
        relax.setCold(0);
        relax.setLuxValues(52,79,105);

        presets.add(relax);
    }

}
