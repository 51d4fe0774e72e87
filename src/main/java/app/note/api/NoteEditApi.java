/*
 * Posts a note's edit state for a given user and passes the parsed answer, a map of integers by
 * key, to the observer.
 */
package app.note.api;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import lib.core.base.net.ApiResource;

/** Tells the backend whether a user is editing a note (state 1) or done with it (state null); answers the editor count. */
public class NoteEditApi {

    public static void updateEditState(Context context, String cid, Integer state, String puid,
                                       Observer<ApiResource<TData<HashMap<String, Integer>>>> observer) {
        NoteService.parsing(new TypeToken<TData<HashMap<String, Integer>>>() {}.getType())
                .editState(cid, state, puid).observeForever(observer);
    }
}
