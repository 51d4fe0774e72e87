/*
 * Keeps one lazily opened WebSocket, shared by all callers through the singleton, and sends
 * notices over it as JSON. The listener runs on OkHttp's threads. It clears the socket when that
 * socket closes or fails, and it posts incoming messages and failures to the main looper for the
 * cast manager.
 */
package screencast.core.message;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import lib.common.json.JsonSerializer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The connection to the classroom screen: a WebSocket to {@link #screenUrl}, opened by the first
 * message and again after it drops. Messages go out as NoticeBody JSON; what the screen sends back
 * reaches the cast manager on the main thread.
 */
public class MessageSender {
    /** The classroom screen's address, the one setting for it (system property screen.url). */
    public static String screenUrl = System.getProperty("screen.url", "ws://localhost:8091/");

    private static final MessageSender INSTANCE = new MessageSender();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private WebSocket socket;

    public static MessageSender getInstance() {
        return INSTANCE;
    }

    /** Queues the notice for the screen; false when the connection can't take it. */
    public synchronized boolean send(NoticeBody notice) {
        if (socket == null) {
            // newWebSocket returns at once and queues sends until the handshake ends; screenUrl is
            // read only here, so a change reaches the next new socket, not one already open.
            socket = CLIENT.newWebSocket(new Request.Builder().url(screenUrl).build(), new Receiver());
        }
        // OkHttp's send returns false once the socket is closing, closed or failed, or when its
        // outgoing queue is full.
        return socket.send(JsonSerializer.getInstance().toJson(notice));
    }

    private synchronized void drop(WebSocket webSocket) {
        // The identity check stops a late callback from an old socket from clearing a newer one;
        // dropping the same socket a second time does nothing.
        if (socket == webSocket) {
            socket = null;
        }
    }

    private class Receiver extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Each message must be a JSON object with an int type and an object body; those fields
            // are read inside the posted task, on the main thread.
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            main.post(() -> ClassCastScreenManager.getInstance()
                    .onMessage(message.get("type").getAsInt(), message.getAsJsonObject("body")));
        }

        /** The screen ends the connection: the next message opens a new one instead of being lost on this. */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            drop(webSocket);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            drop(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            drop(webSocket);
            // getMessage may return null, which String.valueOf turns into the text null.
            main.post(() -> ClassCastScreenManager.getInstance().onFailure(String.valueOf(t.getMessage())));
        }
    }
}
