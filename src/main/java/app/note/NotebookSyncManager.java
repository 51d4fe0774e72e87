/*
 * Fetches the user's notebooks as plain text from NoteService, parses the list and saves each
 * notebook into NotebookRepository. Every getInstance call builds a new manager over its own
 * repository handle.
 */
package app.note;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TDataList;
import com.google.gson.reflect.TypeToken;

import app.note.api.NoteService;
import app.note.data.NotebookRepository;
import lib.util.HttpUtil;

/** Keeps the notebooks on this device in step with the backend. */
public class NotebookSyncManager {
    private final NotebookRepository store;

    private NotebookSyncManager(Context context) {
        store = NotebookRepository.getInstance(context);
    }

    public static NotebookSyncManager getInstance(Context context) {
        return new NotebookSyncManager(context);
    }

    /** Takes all the user's notebooks from the backend. */
    public void refreshAll() {
        // The uid is read from the account at call time; the answer arrives later through
        // NoteService.send's callback.
        NoteService.send(NoteService.plain().notebooks(AccountManager.getInstance().getAccount().getUid()), answer -> {
            TDataList<NoteBook> data = HttpUtil.parse(answer, new TypeToken<TDataList<NoteBook>>() {}.getType());
            // Only result 1 saves anything; any other result leaves the stored notebooks as they
            // are.
            if (data.getResult() == 1) {
                for (NoteBook notebook : data.getData().getList()) {
                    // This step only saves: notebooks on this device that are missing from the
                    // answer stay stored.
                    store.saveNotebook(notebook);
                }
            }
        });
    }
}
