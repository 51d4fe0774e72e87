/*
 * AsyncTask that shows the fragment's loading state, reads the note by its id in the background,
 * then on the main thread either shows the reload view or converts the note and updates the
 * fragment's views. It reaches the fragment only through NoteDetailFragment's static accessors.
 */
package app.note.detail;

import android.os.AsyncTask;
import android.view.View;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;

/**
 * Reads the screen's note from the notes on this device off the main thread and shows it;
 * hideReplies is handed to the screen's updateViews. With no such note the reload view shows.
 */
public class LoadNoteTask extends AsyncTask<Void, Void, Note> {
    private final NoteDetailFragment fragment;
    private final boolean hideReplies;

    public LoadNoteTask(NoteDetailFragment fragment, boolean hideReplies) {
        this.fragment = fragment;
        this.hideReplies = hideReplies;
    }

    @Override
    protected void onPreExecute() {
        NoteDetailFragment.callShowLoading(fragment, true);
    }

    @Override
    protected Note doInBackground(Void... params) {
        // Runs off the main thread, so the store read does not block the UI.
        return NoteDetailFragment.getNoteStore(fragment).getNote(NoteDetailFragment.getNoteId(fragment));
    }

    @Override
    protected void onPostExecute(Note note) {
        // The fragment may be finishing by the time the read ends; in that case none of its views
        // are touched, including the loading state.
        if (fragment.isFinishing()) {
            return;
        }
        NoteDetailFragment.callShowLoading(fragment, false);
        if (note == null) {
            NoteDetailFragment.getReloadView(fragment).setVisibility(View.VISIBLE);
            return;
        }
        // The stored Note is converted to NoteInfo and set on the fragment before updateViews
        // runs.
        NoteDetailFragment.setNoteInfo(fragment, NoteInfo.convertFromNote(note));
        NoteDetailFragment.callUpdateViews(fragment, hideReplies);
    }
}
