/*
 * Wraps one shared Gson instance behind a singleton, so every caller serializes and parses JSON
 * with the same default settings.
 */
package lib.common.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonSerializer {
    private static final JsonSerializer INSTANCE = new JsonSerializer();
    private final Gson gson = new Gson();

    public static JsonSerializer getInstance() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Takes a Type for generic targets, such as a TypeToken's type for TData<String>.
     */
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
