/*
 * Dialog click handler that passes the delete on to the detail fragment, whichever button it is
 * set on.
 */
package app.note.detail;

import android.content.DialogInterface;

/**
 * The delete-note dialog's confirm button: deletes the note shown by the detail screen.
 */
public class DeleteNoteClickListener implements DialogInterface.OnClickListener {
    private final NoteDetailFragment fragment;

    public DeleteNoteClickListener(NoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NoteDetailFragment.deleteNote(fragment);
    }
}
