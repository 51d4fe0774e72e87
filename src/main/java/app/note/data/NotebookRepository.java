/*
 * Keeps notebooks on this device as JSON keyed by cid; NotebookSyncManager fills it from the
 * backend.
 */
package app.note.data;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

import lib.core.storage.JsonStore;

/** The notebooks kept on this device, by cid. */
public class NotebookRepository {
    private final JsonStore<NoteBook> notebooks;

    private NotebookRepository(Context context) {
        notebooks = new JsonStore<>(context, "notebook_store", NoteBook.class);
    }

    public static NotebookRepository getInstance(Context context) {
        // Each call builds a new repository on the application context, so no activity is held.
        return new NotebookRepository(context.getApplicationContext());
    }

    public NoteBook getNotebook(String cid) {
        return notebooks.get(cid);
    }

    public void saveNotebook(NoteBook notebook) {
        notebooks.put(notebook.getCid(), notebook);
    }
}
