/*
 * Stores each class as JSON text in a private SharedPreferences file, keyed by class id. Every
 * getInstance call makes a new wrapper over the same file.
 */
package lib.core.mobile.clazz.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.fanya.common.model.Clazz;

import lib.common.json.JsonSerializer;

/** The classes last read from the backend, kept on the device by id. */
public class ClazzCache {
    private final SharedPreferences preferences;

    private ClazzCache(Context context) {
        preferences = context.getSharedPreferences("clazz_cache", Context.MODE_PRIVATE);
    }

    public static ClazzCache getInstance(Context context) {
        return new ClazzCache(context.getApplicationContext());
    }

    public void save(Clazz clazz) {
        // apply writes to disk in the background; a second save with the same id overwrites the
        // first.
        preferences.edit().putString(clazz.id, JsonSerializer.getInstance().toJson(clazz)).apply();
    }

    public Clazz get(String id) {
        // An unknown id gives a null string, which Gson turns into null.
        return JsonSerializer.getInstance().fromJson(preferences.getString(id, null), Clazz.class);
    }
}
