/*
 * Immutable carrier of the Note that was deleted or closed.
 */
package app.note.event;

import com.elnoren.mobile.note.Note;

/** Posted on EventBus when a note was deleted or closed for good. */
public class NoteDeletedEvent {
    private final Note note;

    public NoteDeletedEvent(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}
