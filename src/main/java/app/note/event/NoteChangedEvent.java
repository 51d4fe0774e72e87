/*
 * Immutable carrier of a changed Note and whether its replies changed.
 */
package app.note.event;

import com.elnoren.mobile.note.Note;

/** Posted on EventBus when a note changed; repliesChanged when the change is in its replies. */
public class NoteChangedEvent {
    private final Note note;
    private final boolean repliesChanged;

    public NoteChangedEvent(Note note, boolean repliesChanged) {
        this.note = note;
        this.repliesChanged = repliesChanged;
    }

    public Note getNote() {
        return note;
    }

    public String getCid() {
        // Returns null instead of throwing when the event carries no note.
        return note == null ? null : note.getCid();
    }
}
