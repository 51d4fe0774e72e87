/*
 * Parses the message once into a JSONObject, chooses the handler from its "action" field, and
 * reads that action's values with opt getters. A missing value therefore arrives as its default
 * ("" for strings, 0 for ints, false for flag) instead of failing. Only the attachment action
 * builds a model object. The boolean result lets the caller handle any message this does not.
 */
package app.common.util;

import com.elnoren.mobile.attachment.Attachment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import lib.common.json.JsonSerializer;

/**
 * Turns a note action message of the note page, JSON as {"action": name, ...its values}, into the
 * matching Callback call.
 */
public class NoteActionHelper {

    public interface Callback {
        void onMessageAction(String content);

        void onCodeAction(int code);

        void onPathAction(String filePath);

        void onUrlAction(String url);

        void onRangeAction(int pageSize, int percent);

        void onListAction(List<String> images, int clickIndex);

        void onTitleAction(String title);

        void onTripleAction(String title, String timeText, String openText);

        void onAttachmentAction(Attachment attachment, String linkUrl);

        void onFlagAction(boolean flag);
    }

    /** Calls the callback the action names; false for an unknown action or a message that is not JSON. */
    public static boolean dispatch(String message, Callback callback) {
        JSONObject m;
        try {
            m = new JSONObject(message);
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        // A message without "action" reads as "", matches no case, and returns false.
        switch (m.optString("action")) {
            case "message": callback.onMessageAction(m.optString("content")); break;
            case "code": callback.onCodeAction(m.optInt("code")); break;
            case "path": callback.onPathAction(m.optString("filePath")); break;
            case "url": callback.onUrlAction(m.optString("url")); break;
            // pageSize and percent are passed on as read, with no clamping, so a percent above 100
            // reaches the callback unchanged.
            case "range": callback.onRangeAction(m.optInt("pageSize"), m.optInt("percent")); break;
            // clickIndex is not checked against the list. For example,
            // {"action":"list","images":["a","b"],"clickIndex":1} gives onListAction(["a","b"],
            // 1), and a message with no images gives an empty list, never null.
            case "list": callback.onListAction(strings(m.optJSONArray("images")), m.optInt("clickIndex")); break;
            case "title": callback.onTitleAction(m.optString("title")); break;
            case "triple":
                callback.onTripleAction(m.optString("title"), m.optString("timeText"), m.optString("openText"));
                break;
            case "attachment":
                JSONObject attachment = m.optJSONObject("attachment");
                // The attachment is null when the message has no "attachment" object. linkUrl is
                // still passed, as "" when absent.
                callback.onAttachmentAction(attachment == null ? null
                        : JsonSerializer.getInstance().fromJson(attachment.toString(), Attachment.class), m.optString("linkUrl"));
                break;
            case "flag": callback.onFlagAction(m.optBoolean("flag")); break;
            default: return false;
        }
        return true;
    }

    /**
     * A null array gives an empty list. Each element is added in its string form.
     */
    private static List<String> strings(JSONArray array) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.optString(i));
        }
        return strings;
    }
}
