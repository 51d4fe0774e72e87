/*
 * Posts a delete for one note with the current account's uid and passes the parsed TData answer to
 * the observer.
 */
package app.note.api;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import lib.core.base.net.ApiResource;

/** Deletes a note on the backend: into the recycle bin, or for good when permanent. */
public class NoteDeleteApi {

    public static void deleteNote(Context context, String cid, boolean permanent, Observer<ApiResource<TData<String>>> observer) {
        // The uid is read from the account at call time; observeForever delivers the answer
        // regardless of any lifecycle.
        NoteService.parsing(new TypeToken<TData<String>>() {}.getType())
                .delete(cid, permanent, AccountManager.getInstance().getAccount().getUid()).observeForever(observer);
    }
}
