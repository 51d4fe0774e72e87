/*
 * A VideoView that streams a cloud file's URL and keeps the screen awake only while a video plays.
 * play turns keep-screen-on on and starts playback. The completion and error callbacks, set once
 * in the constructor, turn it off again before telling the optional listener. The listener may be
 * set, replaced or left null at any time, because both callbacks read the field only when they
 * fire.
 */
package com.elnoren.mobile.player.attachment;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.elnoren.mobile.clouddisk.CloudObject;

/** Plays a note's video attachment, a file of the cloud disk, and tells its listener how it ends. */
public class AttachmentVideoView extends VideoView {
    /** Told when the video has played to its end, or can't be played. */
    public interface VideoListener {
        void onVideoComplete();

        void onVideoError(int what);
    }

    private VideoListener listener;

    public AttachmentVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(mp -> {
            setKeepScreenOn(false);
            if (listener != null) {
                listener.onVideoComplete();
            }
        });
        setOnErrorListener((mp, what, extra) -> {
            setKeepScreenOn(false);
            if (listener != null) {
                listener.onVideoError(what);
            }
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and does not go on to call the completion callback as well.
            return true;
        });
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    /** Plays the cloud file from its start; the activity's volume keys then set the video's sound. */
    public void play(Activity activity, CloudObject object, String title) {
        // Playback can start before the file is fully fetched, since the URL is handed to the
        // player as given.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentDescription(title);
        setKeepScreenOn(true);
        setVideoURI(Uri.parse(object.getUrl()));
        start();
    }
}
