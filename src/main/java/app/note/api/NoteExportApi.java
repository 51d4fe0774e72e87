/*
 * Asks the backend to export a note for the current account and passes the parsed cloud disk file
 * to the observer.
 */
package app.note.api;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import lib.core.base.net.ApiResource;

/** Exports a note as a file (type "word" or else PDF) into the user's cloud disk; answers that file. */
public class NoteExportApi {

    public static void exportNote(Context context, String cid, String type, String exportType,
                                  Observer<ApiResource<TData<CloudDiskFile1>>> observer) {
        Account me = AccountManager.getInstance().getAccount();
        // uid and puid are read from the account at call time; type and exportType are passed
        // through as given, and the type chooses word or else PDF.
        NoteService.parsing(new TypeToken<TData<CloudDiskFile1>>() {}.getType())
                .export(cid, type, exportType, me.getUid(), me.getPuid()).observeForever(observer);
    }
}
