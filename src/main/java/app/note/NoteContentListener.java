/*
 * Callback contract through which a note list reports taps, long presses and image selection on
 * its text and image blocks, each with the block and its item index.
 */
package app.note;

import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;

/**
 * Told of taps on a note's content blocks in the note list; positions are indexes in the list's
 * items. Nothing is reported while isClickable() is false.
 */
public interface NoteContentListener {
    void onImageClick(NoteImage image, int position);

    /** The image is to be shown in the image viewer. */
    void onImagePreview(NoteImage image, int position);

    void onTextClick(NoteText text, int position);

    boolean isClickable();

    boolean onTextLongClick(NoteText text, int position);

    boolean onImageLongClick(NoteImage image, int position);

    /** Whether a tapped image may be opened; true lets onImagePreview follow. */
    boolean onImageSelect(NoteImage image, int position);
}
