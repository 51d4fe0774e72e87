package app.note.detail;

/** The adapter of a note's content on the note detail screen. */
public class NoteContentAdapter {
}
