/*
 * Reconciles notes in NoteRepository with the backend using each local Note's edit status: 0 means
 * in step, anything else means changed here. syncNote either pushes one note through NoteUploader
 * or pulls it fresh and stores it. refreshAll pulls the user's whole list but never overwrites a
 * note with local edits. getInstance builds a new manager on each call over the application
 * context, so no Activity is kept.
 */
package app.note.sync;

import android.content.Context;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.google.gson.reflect.TypeToken;

import app.note.api.NoteService;
import app.note.data.NoteRepository;
import lib.common.task.AsyncCallback;
import lib.util.HttpUtil;

/** Keeps the notes on this device in step with the backend. */
public class NoteSyncManager {
    private final Context context;
    private final NoteRepository store;

    private NoteSyncManager(Context context) {
        this.context = context;
        store = NoteRepository.getInstance(context);
    }

    public static NoteSyncManager getInstance(Context context) {
        return new NoteSyncManager(context.getApplicationContext());
    }

    /**
     * A note changed here is uploaded; one in step (or not here) is taken again from the backend.
     * The callback, if any, gets the answer as TData.
     */
    public void syncNote(String cid, final AsyncCallback callback) {
        if (callback != null) {
            // onPreExecute always runs first; onPostExecute follows through finish once an answer
            // arrives, on either path.
            callback.onPreExecute();
        }
        Note local = store.getNote(cid);
        // Edit status 1 leads to an upload, while status 0 or no local copy leads to a fresh
        // fetch.
        if (local != null && local.getEditStatus() != 0) {
            // The upload's raw answer is parsed as untyped TData before it reaches the callback.
            NoteUploader.getInstance(context).upload(cid, answer -> finish(HttpUtil.parse(answer, TData.class), callback));
            return;
        }
        NoteService.send(NoteService.plain().detailText(cid, uid()), answer -> {
            TData<NoteInfo> data = HttpUtil.parse(answer, new TypeToken<TData<NoteInfo>>() {}.getType());
            // Only result 1 is stored; any other result still reaches the callback unchanged.
            if (data.getResult() == 1) {
                store.saveNote(data.getData());
            }
            finish(data, callback);
        });
    }

    /** Takes all the user's notes from the backend, except those changed here and not yet uploaded. */
    public void refreshAll() {
        NoteService.send(NoteService.plain().notes(uid()), answer -> {
            TDataList<NoteInfo> data = HttpUtil.parse(answer, new TypeToken<TDataList<NoteInfo>>() {}.getType());
            // Any result but 1 drops the whole answer without telling anyone.
            if (data.getResult() != 1) {
                return;
            }
            for (NoteInfo note : data.getData().getList()) {
                Note local = store.getNote(note.getCid());
                // Notes with local edits are skipped, so a pending upload is never replaced by the
                // backend's copy.
                if (local == null || local.getEditStatus() == 0) {
                    store.saveNote(note);
                }
            }
        });
    }

    private static String uid() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * The callback is optional; both sync paths end here.
     */
    private static void finish(TData<?> data, AsyncCallback callback) {
        if (callback != null) {
            callback.onPostExecute(data);
        }
    }
}
