/*
 * Drives a note page's JavaScript from Java and routes the page's calls back. A call that needs no
 * answer becomes script text run by evaluateJavascript. A call that expects an answer also stores
 * the caller's callback under a new, rising id, which the page sends back so deliver can find the
 * callback. Bridge calls arrive on a web thread and are posted to a main-looper handler, so the
 * waiting map is only touched on the main thread.
 */
package core.attachment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.elnoren.mobile.attachment.Attachment;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.mobile.core.ResultCallback;
import lib.ContentCallback;
import lib.common.json.JsonSerializer;

/**
 * The bridge between a note's page and its screen. Each method calls the page's JavaScript
 * function of the same name. The page calls back through the object NoteBridge: ready() once it
 * can take content; the functions that answer get an answer id as their last argument and answer
 * with answer(id, value) or fail(id, message) (a content callback that keeps itself hears every
 * later answer to its id too); the page's own requests go to the ShareCallback. Used on the main
 * thread; what the page sends is passed on there.
 */
public class AttachmentHelper {
    private final WebView webView;
    /**
     * Receives the page's own requests through the bridge.
     */
    private final ShareCallback callback;
    /**
     * Callbacks by answer id. Each holds a ResultCallback or a ContentCallback until it is
     * answered, unless a content callback asks to be kept.
     */
    private final Map<Integer, Object> waiting = new HashMap<>();
    // not webView.post: that waits while the web view is off screen (scrolled out of the list)
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Starts at 0 and is incremented before use, so the first id is 1; it is never reset, so ids
     * are not reused within one helper.
     */
    private int lastId;
    /**
     * Volatile because the bridge sets it on the page's thread while callers read it on the main
     * thread.
     */
    private volatile boolean ready;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public AttachmentHelper(WebView webView, ShareCallback callback) {
        this.webView = webView;
        this.callback = callback;
        // Without JavaScript the page's script cannot run, and so it cannot call NoteBridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "NoteBridge");
    }

    /** Whether the page has said it can take content. */
    public boolean isReady() {
        return ready;
    }

    /** Answers the JSON of the page's attachments, comma-separated. */
    public void loadAttachmentJson(ResultCallback result) {
        ask("loadAttachmentJson", result);
    }

    /** Answers the JSON array of the time marks of the voice at the path. */
    public void getAudioTimes(String path, ResultCallback result) {
        ask("getAudioTimes", result, path);
    }

    /** Answers the page's content as its parts (the editor content second, the note content fifth). */
    public void getContent(ContentCallback result) {
        ask("getContent", result);
    }

    public void loadContent(String contentJson, ValueCallback<String> result) {
        // Unlike the other calls, the caller gets the page's return value, as JSON text, through
        // the ValueCallback.
        webView.evaluateJavascript(script("loadContent", contentJson), result);
    }

    public void loadEditorData(String editorJson) {
        call("loadEditorData", editorJson);
    }

    public void setHeadInfo(String headJson) {
        call("setHeadInfo", headJson);
    }

    public void setTitle(String title) {
        call("setTitle", title);
    }

    public void playVoice(String cid) {
        call("playVoice", cid);
    }

    public void stopVoice(String cid) {
        call("stopVoice", cid);
    }

    public void resetVoice(String cid) {
        call("resetVoice", cid);
    }

    /** Shows an attachment's upload: status 0 taken, 1 sending, 2 waiting. */
    public void updateUploadProgress(String cid, int totalSize, int transferredSize, int status, long size) {
        call("updateUploadProgress", cid, totalSize, transferredSize, status, size);
    }

    public void saveAttachment(String attachmentJson, String cid) {
        call("saveAttachment", attachmentJson, cid);
    }

    public void refreshVideo(String attachmentJson, String cid) {
        call("refreshVideo", attachmentJson, cid);
    }

    public void replaceImage(String uri, String code, int position, int width, int height) {
        call("replaceImage", uri, code, position, width, height);
    }

    public void updateLiveStatus(String code, String liveStatusJson) {
        call("updateLiveStatus", code, liveStatusJson);
    }

    /** The PPT pages of the note's courseware that the classroom screen shows now. */
    public void setPptActiveData(String pptActiveJson) {
        call("setPptActiveData", pptActiveJson);
    }

    private void ask(String function, Object result, Object... args) {
        // Stored before the script runs, so an answer that comes back quickly still finds its
        // callback.
        waiting.put(++lastId, result);
        // The id is appended as the last argument. For example, getAudioTimes with path a.mp3
        // while lastId is 4 runs getAudioTimes("a.mp3",5).
        Object[] withId = Arrays.copyOf(args, args.length + 1);
        withId[args.length] = lastId;
        call(function, withId);
    }

    private void call(String function, Object... args) {
        webView.evaluateJavascript(script(function, args), null);
    }

    /**
     * Strings are quoted as JSON string literals, so quotes and newlines inside them cannot break
     * the script; other values use toString, so numbers appear as they are. Example: replaceImage
     * with u, c, 2, 10, 20 gives replaceImage("u","c",2,10,20).
     */
    private static String script(String function, Object... args) {
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            script.append(i == 0 ? "" : ",").append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : args[i]);
        }
        return script.append(')').toString();
    }

    private void deliver(int id, String value, String error) {
        // An unknown or already answered id finds nothing, and that answer is dropped.
        Object result = waiting.get(id);
        if (result instanceof ContentCallback) {
            ContentCallback content = (ContentCallback) result;
            // A kept content callback stays under its id to hear later answers. Others are removed
            // before the call, so a repeated answer is ignored.
            if (!content.keepCallback()) {
                waiting.remove(id);
            }
            if (error == null) {
                // The value is a JSON array of strings, parsed into the parts that getContent
                // promises.
                content.onSuccess(JsonSerializer.getInstance().fromJson(value, String[].class));
            } else {
                content.onFailure(error);
            }
        } else if (result != null) {
            // A ResultCallback hears only the value: after fail it gets null, and the message is
            // not passed on.
            waiting.remove(id);
            ((ResultCallback) result).onResult(value);
        }
    }

    /**
     * Parses an attachment the page sends as JSON.
     */
    private static Attachment attachment(String json) {
        return JsonSerializer.getInstance().fromJson(json, Attachment.class);
    }

    /** What the page calls; on the page's thread, so each call is passed on on the main thread. */
    private class Bridge {
        @JavascriptInterface
        public void ready() {
            ready = true;
        }

        @JavascriptInterface
        public void answer(int id, String value) {
            // Posting keeps deliver, and with it the waiting map, on the main thread.
            main.post(() -> deliver(id, value, null));
        }

        @JavascriptInterface
        public void fail(int id, String message) {
            main.post(() -> deliver(id, null, message));
        }

        @JavascriptInterface
        public void onAttachmentClick(String attachmentJson, int videoTime) {
            main.post(() -> callback.onAttachmentClick(attachment(attachmentJson), videoTime));
        }

        @JavascriptInterface
        public void uploadAttachment(String attachmentJson) {
            main.post(() -> callback.uploadAttachment(attachment(attachmentJson)));
        }

        /** Answers at once, as the JSON of the live attachment's status. */
        @JavascriptInterface
        public String getLiveStatus(String attachmentJson) {
            // Not posted, because the page waits for the return value; the callback therefore runs
            // on the page's thread, and its LiveStatus goes back as JSON.
            return JsonSerializer.getInstance().toJson(callback.getLiveStatus(attachment(attachmentJson)));
        }

        @JavascriptInterface
        public void onStatusResult(String json) {
            main.post(() -> callback.onStatusResult(json));
        }

        @JavascriptInterface
        public void saveContent(String content, String cid) {
            main.post(() -> callback.saveContent(content, cid));
        }

        @JavascriptInterface
        public void loadPptActiveData(int totalTime, String resId) {
            main.post(() -> callback.loadPptActiveData(totalTime, resId));
        }
    }
}
