package app.note.model;

/** The note screen's model. */
public class NoteModel {
}
