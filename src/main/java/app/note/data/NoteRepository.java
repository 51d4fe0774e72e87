/*
 * Stores notes on this device as JSON keyed by cid, and marks a note as changed when new editor
 * content is taken in. getInstance builds a new repository on each call over the application
 * context, so no activity is held.
 */
package app.note.data;

import android.content.Context;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;

import lib.core.storage.JsonStore;
import lib.util.FileUtils;

/**
 * The notes kept on this device, by cid. A note's edit status tells its state against the
 * backend: 0 in step, 1 changed here, 2 deleted here, 3 written here and not yet uploaded.
 */
public class NoteRepository {
    private final JsonStore<NoteInfo> notes;

    private NoteRepository(Context context) {
        notes = new JsonStore<>(context, "note_store", NoteInfo.class);
    }

    public static NoteRepository getInstance(Context context) {
        return new NoteRepository(context.getApplicationContext());
    }

    public Note getNote(String cid) {
        return notes.get(cid);
    }

    public void saveNote(Note note) {
        notes.put(note.getCid(), note);
    }

    public void delete(Note note) {
        notes.remove(note.getCid());
    }

    /** Takes the note's content from the file the editor wrote (FileUtils.writeFile); a note in step becomes changed. */
    public void updateContent(String cid) {
        Note note = getNote(cid);
        // readFile takes no cid and reads whatever the editor last wrote, so updateContent must
        // follow that write for the same note.
        String content = FileUtils.readFile();
        // An unknown cid or missing file content leaves the store untouched.
        if (note == null || content == null) {
            return;
        }
        note.setContent(content);
        // Only status 0 moves to 1; a note that is already changed, deleted or not yet uploaded
        // (1, 2, 3) keeps its status, so a new local note is still treated as new.
        if (note.getEditStatus() == 0) {
            note.setEditStatus(1);
        }
        saveNote(note);
    }
}
