/*
 * One shared instance holds two separate kinds of state. The first is a per-note mark, written by
 * setCastState(String, int) and bindNote. The second is the single cast status, written by
 * setCastState(int) when a CAST_STATE message arrives and passed on to every listener. A cast
 * request is sent through MessageSender and its callback is kept as the one pending request. The
 * screen's CAST_REQUEST answer, or a failure, completes and clears it, and a newer request cancels
 * the older one.
 */
package com.elnoren.study.screencast;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.NoticeBody.MsgType;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import cast.callback.CastCallback;
import screencast.core.ScreenCastStateListener;
import screencast.core.message.MessageSender;

/**
 * Casting notes and teaching plans to the classroom screen. Keeps the state each note is marked
 * with, and apart from them the cast's status as the screen gave it, whose changes are told to the
 * listeners (one per owner). Requests and commands reach the screen through MessageSender; the
 * screen answers requests and pushes its state. Used on the main thread.
 */
public class ClassCastScreenManager {
    private static final ClassCastScreenManager INSTANCE = new ClassCastScreenManager();

    /** The state each note is marked with (1 while it is open to cast). */
    private final Map<String, Integer> states = new HashMap<>();
    /**
     * Keyed by owner, so each owner holds at most one listener. A LinkedHashMap notifies in the
     * order owners were first added, and replacing a listener keeps its owner's place.
     */
    private final Map<Object, ScreenCastStateListener> listeners = new LinkedHashMap<>();
    /**
     * Stays 0, shown as not casting, until the screen reports a state.
     */
    private int status;
    /**
     * The callback of the one request still awaiting an answer, or null when none is waiting.
     */
    private CastCallback pending;

    public static ClassCastScreenManager getInstance() {
        return INSTANCE;
    }

    public void setCastState(String noteId, int state) {
        states.put(noteId, state);
    }

    /** Sets the cast's status, as the screen gave it, and tells the listeners. */
    public void setCastState(int state) {
        status = state;
        // Iterates over a copy, so a listener may add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (ScreenCastStateListener listener : new ArrayList<>(listeners.values())) {
            listener.onStateChanged(state);
        }
    }

    /** Marks the note with the given state. */
    public void bindNote(String noteId, int state) {
        setCastState(noteId, state);
    }

    /** The cast's status: 1 while the screen casts, 0 while not, 2 while another holds it. */
    public int getStatus() {
        return status;
    }

    /** Adds the owner's listener, in place of one it added before. */
    public void addListener(Object owner, ScreenCastStateListener listener) {
        listeners.put(owner, listener);
    }

    public void removeListener(ScreenCastStateListener listener) {
        // Removes by value through the values view, so every entry holding this listener goes,
        // whatever its owner.
        listeners.values().removeAll(Collections.singleton(listener));
    }

    /** Sends a cast command; the screen answers with its new state. */
    public void sendCastCommand(Map<String, String> params) {
        MessageSender.getInstance().send(new NoticeBody(MsgType.CAST_COMMAND.ordinal(), params));
    }

    /**
     * Asks the screen to cast, or to end the cast when castState is 1. The screen at
     * MessageSender.screenUrl is the one asked, whatever screenId names; fromUser is the caller's
     * to read in the answer.
     */
    public void requestScreenCast(Context context, String screenId, boolean fromUser, int castState,
                                  CastCallback callback) {
        // Only one request waits at a time: the older callback is cancelled before the new one
        // takes its place.
        if (pending != null) {
            pending.onCancel();
        }
        pending = callback;
        Map<String, Integer> body = Collections.singletonMap("state", castState);
        // If send reports failure, the request fails at once through onFailure, which also clears
        // pending.
        if (!MessageSender.getInstance().send(new NoticeBody(MsgType.CAST_REQUEST.ordinal(), body))) {
            onFailure(context.getString(R.string.screen_cast_unreachable));
        }
    }

    /** A message from the screen. */
    public void onMessage(int type, JsonObject body) {
        int state = body.get("state").getAsInt();
        // An answer that arrives with no pending request is dropped. Clearing pending before
        // calling the callback lets that callback start a new request without having it wiped out
        // afterwards.
        if (type == MsgType.CAST_REQUEST.ordinal() && pending != null) {
            CastCallback callback = pending;
            pending = null;
            callback.onResult(state);
        } else if (type == MsgType.CAST_STATE.ordinal()) {
            setCastState(state);
        }
    }

    /** The connection to the screen failed: the waiting request fails with it. */
    public void onFailure(String message) {
        if (pending != null) {
            // Cleared before the call for the same reason as in onMessage, and a failure with
            // nothing pending is ignored.
            CastCallback callback = pending;
            pending = null;
            callback.onError(message);
        }
    }
}
