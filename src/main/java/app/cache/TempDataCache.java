/*
 * Keeps one process-wide key-to-object map. put and take are synchronized on the single instance,
 * so hand-offs between threads do not interleave.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

/** Hands an object to the next screen in memory, for what is too large for an Intent. */
public class TempDataCache {
    private static final TempDataCache INSTANCE = new TempDataCache();
    private final Map<String, Object> data = new HashMap<>();

    public static TempDataCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        data.put(key, value);
    }

    /** Takes the object out: the next screen reads it once. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T take(String key) {
        // Removing the entry makes a second take of the same key return null. The cast is
        // unchecked: a wrong T fails with ClassCastException where the caller assigns the result.
        return (T) data.remove(key);
    }
}
