/*
 * Builds the note readers screen through ListPage. The title is R.string.read_count_title filled
 * with the "readCount" argument, the query asks for readers of "noteId", and the key is "name".
 */
package app.note.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import app.base.BaseFragment;

/** Who read a note ("noteId"), from the backend, under its read count ("readCount"). */
public class ReadCountFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing "readCount" shows as 0 (Bundle's default for getInt); a missing "noteId" is
        // passed on as null.
        return ListPage.create(getActivity(), getString(R.string.read_count_title, args.getInt("readCount")),
                ListPage.api().readers(args.getString("noteId")), "name");
    }
}
