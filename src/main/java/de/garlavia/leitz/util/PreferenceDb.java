package de.garlavia.leitz.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps lists of objects in the app's default SharedPreferences, each list as one JSON array under
 * its key.
 */
public class PreferenceDb {

    private final SharedPreferences preferences;
    /**
     * One Gson serves every call, since it keeps no state for a single list.
     */
    private final Gson gson = new Gson();

    public PreferenceDb(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A new, changeable list of the objects stored under key; empty when nothing is stored.
     */
    public <T> ArrayList<T> getListObject(String key, Class<T> itemClass) {
        ArrayList<T> list = new ArrayList<>();
        String json = preferences.getString(key, null);
        if (json != null) {
            // Each element is read on its own with itemClass, because a generic list loses its
            // element type at runtime. A stored value that is not a JSON array throws here.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(gson.fromJson(element, itemClass));
            }
        }
        return list;
    }

    public void putListObject(String key, List<?> list) {
        // The whole list under key is replaced. apply writes to disk in the background, but a read
        // right after already sees the new list.
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }
}
