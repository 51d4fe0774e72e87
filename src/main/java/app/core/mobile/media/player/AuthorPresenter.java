/*
 * Keeps one presenter per activity in a WeakHashMap, so an activity that is garbage-collected
 * drops its entry. The holding flag records that this presenter paused the shared voice. resume
 * undoes only its own pause, and release stops only a voice it still holds before leaving the map.
 */
package app.core.mobile.media.player;

import android.app.Activity;

import com.elnoren.mobile.attachment.VoiceHelper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The media playback of one activity's page: the voice playing is held while the page is paused,
 * goes on when it resumes, and is stopped when the page is released while holding it.
 */
public class AuthorPresenter {
    private static final Map<Activity, AuthorPresenter> PRESENTERS = new WeakHashMap<>();
    private boolean holding;

    public static AuthorPresenter getInstance(Activity activity) {
        AuthorPresenter presenter = PRESENTERS.get(activity);
        if (presenter == null) {
            presenter = new AuthorPresenter();
            PRESENTERS.put(activity, presenter);
        }
        return presenter;
    }

    public void pause() {
        VoiceHelper voice = VoiceHelper.getInstance();
        // A voice that is already paused or stopped is not held, so resume will not start it.
        if (voice.getState() == VoiceHelper.STATE_PLAYING) {
            voice.pause();
            holding = true;
        }
    }

    public void resume() {
        if (holding) {
            holding = false;
            VoiceHelper.getInstance().resume();
        }
    }

    public void release() {
        if (holding) {
            holding = false;
            VoiceHelper.getInstance().stop();
        }
        // Removing by value means a later getInstance for the same activity builds a fresh
        // presenter.
        PRESENTERS.values().remove(this);
    }
}
