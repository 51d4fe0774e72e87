/*
 * Keeps at most one MediaPlayer in a process-wide singleton, with a state field that moves between
 * stopped, playing and paused. Every state change goes through setState, which restarts or cancels
 * the progress loop and notifies all listeners. play always releases the old player first, and
 * both completion and a failed prepare end in stop. Listeners come either through addListener,
 * kept until removed, or through register, which ties them to a lifecycle owner through a Binding
 * observer.
 */
package com.elnoren.mobile.attachment;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.mobile.voice.VoiceStateListener;
import lib.core.base.log.LogUtil;

/**
 * The one voice player of the app: plays a voice attachment's recorded file and tells its
 * listeners of each state change and, while playing, of its progress. The attachment played last
 * stays current after it stops. Used on the main thread.
 */
public class VoiceHelper {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    /**
     * Milliseconds between onProgress calls while playing.
     */
    private static final long PROGRESS_INTERVAL = 500;
    private static final VoiceHelper INSTANCE = new VoiceHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write so a listener can add or remove listeners, including unregistering itself,
     * from inside a callback without breaking the loop that is notifying it.
     */
    private final List<VoiceStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each lifecycle-bound listener to its observer so unregister can detach it from its
     * owner; listeners added with addListener have no entry.
     */
    private final Map<VoiceStateListener, Binding> owned = new HashMap<>();
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            for (VoiceStateListener listener : listeners) {
                // Duration and position are MediaPlayer's milliseconds; the loop only runs while
                // playing, because setState cancels it on every change.
                listener.onProgress(player.getDuration(), player.getCurrentPosition());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };
    private MediaPlayer player;
    private Attachment current;
    private int state = STATE_STOPPED;

    public static VoiceHelper getInstance() {
        return INSTANCE;
    }

    public void addListener(VoiceStateListener listener) {
        // Duplicates are ignored, so a listener is told each event once however often it is added.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VoiceStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds a listener for as long as the owner lives: it is also told the state each time the
     * owner resumes, and is dropped when the owner is destroyed.
     */
    public void register(LifecycleOwner owner, VoiceStateListener listener) {
        // Drops any earlier binding first, so registering the same listener with a new owner moves
        // it instead of leaving both owners observing it.
        unregister(listener);
        Binding binding = new Binding(owner, listener);
        owned.put(listener, binding);
        // Adding an observer to an owner that is already resumed brings it up to that state, so
        // the listener is told the state at once.
        owner.getLifecycle().addObserver(binding);
        addListener(listener);
    }

    public void unregister(VoiceStateListener listener) {
        Binding binding = owned.remove(listener);
        if (binding != null) {
            binding.owner.getLifecycle().removeObserver(binding);
        }
        // Also removes listeners added with addListener, since removing one that is not in the
        // list changes nothing.
        removeListener(listener);
    }

    public Attachment getCurrentAttachment() {
        return current;
    }

    /** STATE_STOPPED, STATE_PLAYING or STATE_PAUSED. */
    public int getState() {
        return state;
    }

    /** Plays the attachment's recorded voice in place of whatever plays. */
    public void play(Attachment attachment) {
        // Releases any previous player without a state change, so listeners only see the new state
        // set below.
        release();
        // Set before preparing, so even a failed play leaves this attachment current while the
        // state is stopped.
        current = attachment;
        player = new MediaPlayer();
        // When the file ends, stop releases the player and reports stopped; current still holds
        // the attachment.
        player.setOnCompletionListener(mp -> stop());
        try {
            player.setDataSource(attachment.getAtt_voice().getLocal_Path());
            player.prepare();
        } catch (IOException | RuntimeException e) {
            LogUtil.log("VoiceHelper", "can't play " + attachment.getCid() + ": " + e);
            stop();
            return;
        }
        player.start();
        setState(STATE_PLAYING);
    }

    public void pause() {
        // Ignored unless playing, so pause on a stopped helper never reaches the null player.
        if (state == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        // Likewise resume only acts when paused, which is the only state where the player is
        // prepared and halted.
        if (state == STATE_PAUSED) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    public void stop() {
        // Always notifies, even when already stopped, so calling stop twice reports stopped twice.
        release();
        setState(STATE_STOPPED);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(int state) {
        this.state = state;
        // Cancelling first and posting again only for playing keeps at most one progress loop;
        // post delivers the first report on the next main-loop turn, then one every 500 ms.
        handler.removeCallbacks(progress);
        if (state == STATE_PLAYING) {
            handler.post(progress);
        }
        for (VoiceStateListener listener : listeners) {
            listener.onStateChanged();
        }
    }

    /**
     * Non-static so its destroy handling can call unregister on this helper; it keeps the owner so
     * unregister can remove it from that owner's lifecycle.
     */
    private final class Binding implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final VoiceStateListener listener;

        Binding(LifecycleOwner owner, VoiceStateListener listener) {
            this.owner = owner;
            this.listener = listener;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                // A resumed screen gets a state refresh, e.g. after playback ended while it was in
                // the background.
                listener.onStateChanged();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                unregister(listener);
            }
        }
    }
}
