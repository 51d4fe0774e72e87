/*
 * Sends the note detail request for the current account and hands the parsed answer to the
 * caller's observer.
 */
package app.note.api;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import lib.core.base.net.ApiResource;

/** Loads a note's detail; a cooperative note (category 1) comes with its co-edit draft's content. */
public class NoteApi {

    public static void loadNoteDetail(Context context, int width, String cid, int category,
                                      Observer<ApiResource<TData<NoteInfo>>> observer) {
        Account me = AccountManager.getInstance().getAccount();
        // The account's uid, puid and name go with the query; observeForever delivers updates
        // regardless of any screen's lifecycle.
        NoteService.parsing(new TypeToken<TData<NoteInfo>>() {}.getType())
                .detail(cid, width, category, me.getUid(), me.getPuid(), me.getName()).observeForever(observer);
    }
}
