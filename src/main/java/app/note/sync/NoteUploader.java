/*
 * Uploads one locally stored note. It reads the note from NoteRepository, serialises it to JSON
 * and sends it with the account's uid, puid and name. On result 1 it sets edit status 0 and saves
 * the note back, so later syncs treat it as in step. The callback gets the raw answer either way.
 */
package app.note.sync;

import android.content.Context;

import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.mobile.core.ResultCallback;
import app.note.api.NoteService;
import app.note.data.NoteRepository;
import lib.common.json.JsonSerializer;
import lib.util.HttpUtil;

/** Sends a note kept on this device to the backend; once the backend has saved it, the local copy is in step (edit status 0). */
public class NoteUploader {
    private final NoteRepository store;

    private NoteUploader(Context context) {
        store = NoteRepository.getInstance(context);
    }

    public static NoteUploader getInstance(Context context) {
        // A new uploader is built on each call; it holds only the repository.
        return new NoteUploader(context);
    }

    /** The callback, if any, gets the backend's answer as text, or null when there was no note or no answer. */
    public void upload(String cid, final ResultCallback callback) {
        final Note note = store.getNote(cid);
        // With no local copy nothing is sent, and the callback gets null straight away.
        if (note == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        Account me = AccountManager.getInstance().getAccount();
        NoteService.send(NoteService.plain().save(me.getUid(), me.getPuid(), me.getName(), JsonSerializer.getInstance().toJson(note)),
                answer -> {
                    TData<?> data = HttpUtil.parse(answer, TData.class);
                    if (data.getResult() == 1) {
                        // Saving the note back through the store lets NoteSyncManager see it as in
                        // step next time.
                        note.setEditStatus(0);
                        store.saveNote(note);
                    }
                    if (callback != null) {
                        // The raw answer text is passed on whatever its result, so callers parse
                        // it themselves.
                        callback.onResult(answer);
                    }
                });
    }
}
