/*
 * Ties a page's attachment list to the shared VoiceHelper. resume registers the one listener, and
 * pause or release unregisters it. While registered, each player state change calls the update
 * listener, unless the activity is finishing. release(list) stops the current voice when it
 * belongs to one of the given attachments. resume and pause should be paired, because the same
 * listener object is added and removed each time.
 */
package app.core.mobile.attachment;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;

import java.util.List;

import app.core.mobile.voice.VoiceStateListener;
import app.resource.listener.OnUpdateListener;

/**
 * The attachments shown in a page's list: while the page runs, each change of the voice player
 * repaints the list (through the update listener); released attachments stop playing.
 */
public class AttachmentManager {
    private final Activity activity;
    private final OnUpdateListener updateListener;
    private final VoiceStateListener voiceListener = new VoiceStateListener() {
        @Override
        public void onStateChanged() {
            // Skips repainting once the activity is closing.
            if (!activity.isFinishing()) {
                updateListener.onUpdate();
            }
        }

        // Progress is ignored; only state changes repaint the list.
        @Override
        public void onProgress(int max, int progress) {
        }
    };

    public AttachmentManager(Activity activity, OnUpdateListener updateListener) {
        this.activity = activity;
        this.updateListener = updateListener;
    }

    public void resume() {
        VoiceHelper.getInstance().addListener(voiceListener);
        // Repaints once on resume to catch changes made while paused, when the listener was not
        // registered.
        updateListener.onUpdate();
    }

    public void pause() {
        VoiceHelper.getInstance().removeListener(voiceListener);
    }

    /**
     * This only unregisters; it does not stop playback.
     */
    public void release() {
        pause();
    }

    /** Stops the voice playing if it is one of these attachments (e.g. of a reply removed). */
    public void release(List<Attachment> attachments) {
        VoiceHelper voice = VoiceHelper.getInstance();
        Attachment current = voice.getCurrentAttachment();
        // Nothing is stopped when no list is given, nothing is current, or the player is stopped.
        // A paused voice still counts as current.
        if (attachments == null || current == null || voice.getState() == VoiceHelper.STATE_STOPPED) {
            return;
        }
        for (Attachment attachment : attachments) {
            // Matches by cid. TextUtils.equals treats two nulls as equal, so an attachment and a
            // current voice that both lack a cid also stop the voice.
            if (TextUtils.equals(attachment.getCid(), current.getCid())) {
                voice.stop();
                return;
            }
        }
    }
}
