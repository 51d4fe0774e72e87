package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RTM SDK's client (the SDK and its cloud service can't be had here): clients in
 * this process log in under a user id and send each other peer messages. Logging in with an id
 * that another client holds logs that client out with reason 8 (remote login). Callbacks run on
 * the caller's thread.
 */
public class RtmClient {
    static final int STATE_ABORTED = 5;
    static final int REASON_REMOTE_LOGIN = 8;
    private static final Map<String, RtmClient> online = new HashMap<>();

    private final RtmClientListener listener;
    final List<RtmChannel> channels = new ArrayList<>();
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("invalid app id");
        }
        return new RtmClient(listener);
    }

    /**
     * Ignores the path and writes no log, unlike the SDK.
     */
    public int setLogFile(String path) {
        return 0;
    }

    /**
     * The token is ignored here, where the SDK checks it when logging in.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (userId == null || userId.isEmpty() || this.userId != null) {
            fail(callback, 3);
            return;
        }
        RtmClient previous;
        synchronized (online) {
            previous = online.put(userId, this);
            this.userId = userId;
        }
        if (previous != null) {
            previous.logout(null);
            previous.listener.onConnectionStateChanged(STATE_ABORTED, REASON_REMOTE_LOGIN);
        }
        succeed(callback, null);
    }

    public void logout(ResultCallback<Void> callback) {
        for (RtmChannel channel : new ArrayList<>(channels)) {
            channel.leave(null);
        }
        synchronized (online) {
            if (userId != null) {
                online.remove(userId, this);
            }
            userId = null;
        }
        succeed(callback, null);
    }

    /**
     * Does nothing in this stub, where the SDK's release frees the client.
     */
    public void release() {
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        RtmClient peer;
        synchronized (online) {
            peer = userId == null ? null : online.get(peerId);
        }
        if (peer == null) {
            fail(callback, 1);
            return;
        }
        peer.listener.onMessageReceived(message, userId);
        succeed(callback, null);
    }

    static <T> void succeed(ResultCallback<T> callback, T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    static void fail(ResultCallback<?> callback, int code) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(code));
        }
    }
}
