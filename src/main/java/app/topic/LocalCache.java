/*
 * One map from URL to answer text, shared by the whole process through getInstance; every access
 * is synchronized on that single instance, so pool threads and the main thread can use it
 * together.
 */
package app.topic;

import java.util.HashMap;
import java.util.Map;

/** List answers kept in memory by their URL, so a list opened again shows without a request; cleared when replies change. */
public class LocalCache {
    private static final LocalCache INSTANCE = new LocalCache();
    private final Map<String, String> answers = new HashMap<>();

    public static LocalCache getInstance() {
        return INSTANCE;
    }

    public synchronized String get(String url) {
        return answers.get(url);
    }

    public synchronized void put(String url, String answer) {
        answers.put(url, answer);
    }

    public synchronized void clear() {
        answers.clear();
    }
}
