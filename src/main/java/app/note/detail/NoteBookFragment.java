/*
 * Builds the notes-by-notebook screen by handing ListPage a title, a backend query for the
 * signed-in account's notes and the key "title". It reads the "noteBook" argument once, at view
 * creation.
 */
package app.note.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;

import app.base.BaseFragment;

/**
 * A notebook's notes by title, from the backend: the "noteBook" argument, or the notes outside
 * any notebook when it is null.
 */
public class NoteBookFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing "noteBook" is the no-notebook case. The title falls back to
        // R.string.note_book_none and the query gets an empty cid in place of a notebook's cid.
        NoteBook noteBook = getArguments().getParcelable("noteBook");
        // Notes are always asked for as the signed-in account's uid.
        String uid = AccountManager.getInstance().getAccount().getUid();
        return ListPage.create(getActivity(), noteBook == null ? getString(R.string.note_book_none) : noteBook.getName(),
                ListPage.api().notes(noteBook == null ? "" : noteBook.getCid(), uid), "title");
    }
}
