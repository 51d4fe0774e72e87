/*
 * Asks NoteService for a note's PPT active data by cid, parsed as TData of String, and feeds each
 * ApiResource to the observer.
 */
package common.share;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.note.api.NoteService;
import lib.core.base.net.ApiResource;

/** Loads a note's PPT active data: its data is JSON text holding a "pptActiveData" array. */
public class PptDataLoader {

    public static void load(Context context, String cid, Observer<ApiResource<TData<String>>> observer) {
        // observeForever has no lifecycle owner, so the caller must remove the observer itself.
        NoteService.parsing(new TypeToken<TData<String>>() {}.getType()).pptActiveData(cid).observeForever(observer);
    }
}
