/*
 * Thin entry point that loads a note's own detail through NoteApi, so callers need not pass a
 * category.
 */
package app.mobile.ui.note.loader;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.note.NoteInfo;
import com.fanzhou.to.TData;

import app.note.api.NoteApi;
import lib.core.base.net.ApiResource;

/** Loads a note's own detail (not a co-edit draft). */
public class NoteDetailLoader {

    public static void load(Context context, int width, String cid, Observer<ApiResource<TData<NoteInfo>>> observer) {
        // Category 0 asks for the note itself; NoteApi treats category 1 as a cooperative note
        // that comes with its co-edit draft.
        NoteApi.loadNoteDetail(context, width, cid, 0, observer);
    }
}
