/*
 * A process-wide singleton holding upload listeners in a copy-on-write list. The upload managers
 * can iterate listeners() while pages register or unregister.
 */
package app.core.mobile.media.player;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import e.f.a.a.a.AttachmentUploadManager;

/** The pages listening to uploads: the upload managers tell those registered here each upload's progress. */
public class MediaListenerCenter {
    private static MediaListenerCenter instance;
    private final List<AttachmentUploadManager.UploadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The context is not used. The first call creates the instance.
     */
    public static synchronized MediaListenerCenter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaListenerCenter();
        }
        return instance;
    }

    public void register(AttachmentUploadManager.UploadListener listener) {
        // Duplicates are ignored, so each listener is told once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(AttachmentUploadManager.UploadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the live list, not a copy. Later registrations show up in it, and changes made
     * through it change the registrations.
     */
    public List<AttachmentUploadManager.UploadListener> listeners() {
        return listeners;
    }
}
