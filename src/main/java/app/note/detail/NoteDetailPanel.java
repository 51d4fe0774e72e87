package app.note.detail;

/** A panel of the note detail screen. */
public class NoteDetailPanel {
}
