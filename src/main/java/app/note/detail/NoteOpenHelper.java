package app.note.detail;

/**
 * Helper for opening notes from the note detail screen.
 */
public class NoteOpenHelper {
}
