/*
 * Saves notes in the shared NoteRepository and reads them back by cid. It checks that fields
 * survive the round trip, that deletion removes a note, and that updateContent takes the editor's
 * content file.
 */
package app.note.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lib.common.json.JsonSerializer;
import lib.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class NoteRepositoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static NoteInfo note(String cid, int editStatus) {
        // Builds a note with the given cid and edit status, plus a fixed title, notebook, creator
        // and editor data that the first test checks survive storage.
        return JsonSerializer.getInstance().fromJson("{cid:'" + cid + "',title:'T',notebookCid:'b1',editStatus:" + editStatus
                + ",createrName:'Ann',editorData:{id:'e1'}}", NoteInfo.class);
    }

    @Test
    public void aSavedNoteIsFoundByItsCidUntilDeleted() {
        NoteRepository.getInstance(app).saveNote(note("n1", 3));

        // The cast to NoteInfo is needed to reach its extra fields.
        NoteInfo found = (NoteInfo) NoteRepository.getInstance(app).getNote("n1");
        assertEquals("T", found.getNoteTitle(app));
        assertEquals("b1", found.getNotebookCid());
        assertEquals(3, found.getEditStatus());
        assertEquals("Ann", found.getCreaterName());
        assertEquals("e1", found.getEditorData().getId());
        // An unknown cid gives null rather than throwing.
        assertNull(NoteRepository.getInstance(app).getNote("n2"));

        NoteRepository.getInstance(app).delete(found);
        assertNull(NoteRepository.getInstance(app).getNote("n1"));
    }

    @Test
    public void updatedContentComesFromTheEditorsFileAndMarksANoteInStepChanged() {
        NoteRepository store = NoteRepository.getInstance(app);
        store.saveNote(note("n1", 0));
        store.saveNote(note("n3", 3));
        // One fixed file holds the editor content, and updateContent reads it for whichever cid it
        // is given.
        FileUtils.writeFile("<p>new</p>");

        store.updateContent("n1");
        store.updateContent("n3");

        Note changed = store.getNote("n1");
        assertEquals("<p>new</p>", changed.getContent());
        // Status 0 becomes 1 once the content changes.
        assertEquals(1, changed.getEditStatus());
        // a note not yet uploaded stays new
        assertEquals(3, store.getNote("n3").getEditStatus());
    }
}
