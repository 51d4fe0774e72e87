package app.note.detail;

/** Presents the attachments of a note. */
public class NoteAttachmentPresenter {
}
