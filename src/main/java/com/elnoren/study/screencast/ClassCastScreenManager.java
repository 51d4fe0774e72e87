package com.elnoren.study.screencast;

import android.content.Context;
import android.text.TextUtils;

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
 * Casting notes and teaching plans to the classroom screen. Keeps the cast state of each note; the
 * bound note's state is the cast's status, and its changes are told to the listeners (one per
 * owner). Requests and commands reach the screen through MessageSender; the screen answers
 * requests and pushes its state. Used on the main thread.
 */
public class ClassCastScreenManager {
    private static final ClassCastScreenManager INSTANCE = new ClassCastScreenManager();

    /** Each note's cast state; while no note is bound, the cast's own state is kept under null. */
    private final Map<String, Integer> states = new HashMap<>();
    private final Map<Object, ScreenCastStateListener> listeners = new LinkedHashMap<>();
    private String boundNote;
    private CastCallback pending;

    public static ClassCastScreenManager getInstance() {
        return INSTANCE;
    }

    public void setCastState(String noteId, int state) {
        states.put(noteId, state);
        if (TextUtils.equals(noteId, boundNote)) {
            for (ScreenCastStateListener listener : new ArrayList<>(listeners.values())) {
                listener.onStateChanged(state);
            }
        }
    }

    /** Sets the bound note's state. */
    public void setCastState(int state) {
        setCastState(boundNote, state);
    }

    /** Makes the note the one the cast follows, with the given state. */
    public void bindNote(String noteId, int state) {
        boundNote = noteId;
        setCastState(noteId, state);
    }

    /** The bound note's cast state: 1 while it is cast. */
    public int getStatus() {
        Integer state = states.get(boundNote);
        return state == null ? 0 : state;
    }

    /** Adds the owner's listener, in place of one it added before. */
    public void addListener(Object owner, ScreenCastStateListener listener) {
        listeners.put(owner, listener);
    }

    public void removeListener(ScreenCastStateListener listener) {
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
        if (pending != null) {
            pending.onCancel();
        }
        pending = callback;
        Map<String, Integer> body = Collections.singletonMap("state", castState);
        if (!MessageSender.getInstance().send(new NoticeBody(MsgType.CAST_REQUEST.ordinal(), body))) {
            onFailure(context.getString(R.string.screen_cast_unreachable));
        }
    }

    /** A message from the screen. */
    public void onMessage(int type, JsonObject body) {
        int state = body.get("state").getAsInt();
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
            CastCallback callback = pending;
            pending = null;
            callback.onError(message);
        }
    }
}
