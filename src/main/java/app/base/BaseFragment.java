/*
 * Base fragment whose hooks default to letting the host close, doing nothing on refresh and giving
 * no result. Subclasses override only the hooks they need.
 */
package app.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

/** The app's fragment: its host activity hands it back presses and takes its result. */
public class BaseFragment extends Fragment {

    /** Returns true when the host may go back (close); false when the fragment took the press. */
    public boolean onBackPressed() {
        return true;
    }

    /** The page is shown again and should bring its content up to date. */
    public void onPageRefresh() {
    }

    public boolean isFinishing() {
        // Also true while the fragment has no activity, so callers treat a detached fragment the
        // same as a closing one.
        return getActivity() == null || getActivity().isFinishing();
    }

    /** What the host activity hands back as its result when it closes; null for none. */
    public Intent getResultIntent() {
        return null;
    }
}
