package app.note.detail;

/** The reply state of the note detail screen. */
public class ReplyStateHolder {
}
