/*
 * Has its own static instance. MediaStateCenter.getInstance and MediaListenerCenter.getInstance
 * return different objects with separate lists, so a listener registered in one is never told
 * through the other.
 */
package app.core.mobile.media.player;

import android.content.Context;

/**
 * The pages following upload states: the upload managers tell those registered here when an
 * upload is taken, waits, starts and finishes.
 */
public class MediaStateCenter extends MediaListenerCenter {
    private static MediaStateCenter instance;

    public static synchronized MediaStateCenter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaStateCenter();
        }
        return instance;
    }
}
