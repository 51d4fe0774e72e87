/*
 * Each draft map is stored as one JSON string under the caller's key in a private preferences
 * file. getDraft parses it back into a HashMap of strings, and saveDraft replaces any earlier
 * draft under the same key.
 */
package app.topic.draft;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import lib.common.json.JsonSerializer;

/**
 * Unsent replies, one per key (a note's is "note_" + its id): the text under "replyContent" and the
 * images as a JSON list under "images". Kept in the app's preferences across launches.
 */
public class ReplyDraftStore {
    private final SharedPreferences preferences;

    public ReplyDraftStore(Context context) {
        // Taken from the application context, so the store holds no reference to the screen that
        // created it.
        preferences = context.getApplicationContext().getSharedPreferences("reply_drafts", Context.MODE_PRIVATE);
    }

    /** The draft kept under key, or null when there is none. */
    public Map<String, String> getDraft(String key) {
        String json = preferences.getString(key, null);
        return json == null ? null : JsonSerializer.getInstance().fromJson(json,
                new TypeToken<HashMap<String, String>>() {}.getType());
    }

    public void saveDraft(String key, Map<String, String> draft) {
        // apply writes to disk in the background, but getDraft sees the new value at once.
        preferences.edit().putString(key, JsonSerializer.getInstance().toJson(draft)).apply();
    }

    public void removeDraft(String key) {
        preferences.edit().remove(key).apply();
    }
}
