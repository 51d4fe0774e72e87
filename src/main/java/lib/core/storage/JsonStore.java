/*
 * Each put turns a value into a JSON string entry with the shared JsonSerializer, and get and
 * getAll parse entries back into the class given at construction.
 */
package lib.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import lib.common.json.JsonSerializer;

/** Objects kept on the device as JSON in one SharedPreferences file, by key. */
public class JsonStore<T> {
    private final SharedPreferences preferences;
    private final Class<T> type;

    public JsonStore(Context context, String name, Class<T> type) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.type = type;
    }

    public T get(String key) {
        // A key never put reaches the serializer as a null string.
        return JsonSerializer.getInstance().fromJson(preferences.getString(key, null), type);
    }

    public void put(String key, Object value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a get
        // right after already sees the value.
        preferences.edit().putString(key, JsonSerializer.getInstance().toJson(value)).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public List<T> getAll() {
        List<T> all = new ArrayList<>();
        // Every stored value is cast to String, which holds as long as entries in this file are
        // only written through put.
        for (Object json : preferences.getAll().values()) {
            all.add(JsonSerializer.getInstance().fromJson((String) json, type));
        }
        return all;
    }
}
