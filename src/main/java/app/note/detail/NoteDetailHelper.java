package app.note.detail;

/** A helper of the note detail screen. */
public class NoteDetailHelper {
}
