/*
 * Exercises note synchronisation against a local test backend under Robolectric. Each test seeds
 * notes in the repository or on the backend, drives NoteSyncManager, and reads the outcome back
 * from the repository. setUp starts the backend and signs in account 1001 before every test, and
 * tearDown stops it, so both tests and the sync helper depend on that order. sync turns the
 * manager's callback-based syncNote into a blocking call by collecting the posted result and
 * polling until it arrives.
 */
package app.note.sync;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.note.data.NoteRepository;
import backend.BackendServer;
import lib.common.json.JsonSerializer;
import lib.common.task.AsyncCallback;
import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoteSyncManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NoteRepository store = NoteRepository.getInstance(app);
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // The id 1001 is the creator id the first test expects on the downloaded note, and the
        // owner given to the server notes in the second test.
        AccountManager.getInstance().setAccount(new Account("1001", "1001", "Ann"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Runs one syncNote call for cid and blocks until onPostExecute has fired, then returns the
     * first result cast to TData; a result of any other type throws ClassCastException here.
     */
    private TData<?> sync(String cid) throws Exception {
        List<Object> answers = new ArrayList<>();
        NoteSyncManager.getInstance(app).syncNote(cid, new AsyncCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                answers.add(result);
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
        // The callback may fire after syncNote returns, so without this wait answers.get(0) would
        // throw on an empty list.
        Backend.await(() -> !answers.isEmpty());
        return (TData<?>) answers.get(0);
    }

    @Test
    public void aNoteWrittenHereIsUploadedAndThenInStep() throws Exception {
        store.saveNote(JsonSerializer.getInstance().fromJson("{cid:'local1',title:'Draft',content:'<p>x</p>',editStatus:3}", NoteInfo.class));

        // The sync must report 1 and move the local draft's editStatus from 3 to 0.
        assertEquals(1, sync("local1").getResult());
        assertEquals(0, store.getNote("local1").getEditStatus());

        // the backend now holds it as the user's note: taken again, it comes back unchanged
        store.delete(store.getNote("local1"));
        assertEquals(1, sync("local1").getResult());
        NoteInfo again = (NoteInfo) store.getNote("local1");
        assertEquals("<p>x</p>", again.getContent());
        // The local draft carried no createrId, so 1001 here matches the account set in setUp.
        assertEquals("1001", again.getCreaterId());
    }

    @Test
    public void refreshAllKeepsNotesChangedHereAndTakesTheOthers() throws Exception {
        backend.note.addNote("{cid:'a',createrId:'1001',title:'server a'}");
        backend.note.addNote("{cid:'b',createrId:'1001',title:'server b'}");
        // Local b has editStatus 1 and its own title, so refreshAll must leave it alone, while a
        // exists only on the server and must be fetched.
        store.saveNote(JsonSerializer.getInstance().fromJson("{cid:'b',title:'mine',editStatus:1}", NoteInfo.class));

        NoteSyncManager.getInstance(app).refreshAll();
        // Only a's arrival is awaited, because b exists locally before refreshAll and so cannot
        // show that the refresh is done.
        Backend.await(() -> store.getNote("a") != null);

        assertEquals("server a", store.getNote("a").getNoteTitle(app));
        assertEquals("mine", store.getNote("b").getNoteTitle(app));
    }
}
