/*
 * Asks the backend to restore one note from the recycle bin by cid, as the signed-in account's
 * uid. The observer receives the parsed TData<String> resource.
 */
package app.note.repository;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.note.api.NoteService;
import lib.core.base.net.ApiResource;

/** The recycle bin of notes on the backend. */
public class NoteRecycleRepository {

    public static void restoreNote(Context context, String cid, Observer<ApiResource<TData<String>>> observer) {
        // observeForever has no lifecycle owner, so the caller must remove the observer itself.
        NoteService.parsing(new TypeToken<TData<String>>() {}.getType())
                .restore(cid, AccountManager.getInstance().getAccount().getUid()).observeForever(observer);
    }
}
