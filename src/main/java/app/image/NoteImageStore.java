/*
 * Wraps a JsonStore named "note_images" keyed by image code. Lookups by URL or by local path scan
 * every stored image and return the first match, or null when none matches. Each getInstance call
 * builds a new wrapper on the application context.
 */
package app.image;

import android.content.Context;

import com.elnoren.mobile.note.NoteImage;

import java.util.Objects;

import lib.core.storage.JsonStore;

/** The note images kept on this device by their code, found again by their URL or local file. */
public class NoteImageStore {
    private final JsonStore<NoteImage> images;

    private NoteImageStore(Context context) {
        images = new JsonStore<>(context, "note_images", NoteImage.class);
    }

    public static NoteImageStore getInstance(Context context) {
        return new NoteImageStore(context.getApplicationContext());
    }

    public void save(NoteImage image) {
        // An image whose code is already stored replaces the earlier entry.
        images.put(image.getCode(), image);
    }

    public NoteImage findByUrl(String url) {
        for (NoteImage image : images.getAll()) {
            // Objects.equals means a null url matches the first image that has no URL.
            if (Objects.equals(image.getImgUrl(), url)) {
                return image;
            }
        }
        return null;
    }

    public NoteImage findByLocalPath(String path) {
        for (NoteImage image : images.getAll()) {
            // A null path matches the first image that has no local path.
            if (Objects.equals(image.getLocalPath(), path)) {
                return image;
            }
        }
        return null;
    }
}
