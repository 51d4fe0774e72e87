/*
 * Ties the note page's WebView loading to NoteDetailFragment. Each finished page sets the
 * fragment's h5PageFinished flag and, when built with refresh true, calls
 * NoteDetailFragment.callRefreshContent for the same fragment.
 */
package app.note.detail;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The note web view's client: marks the note page loaded and, when asked to, refreshes its content then. */
public class NoteWebViewClient extends WebViewClient {
    private final NoteDetailFragment fragment;
    private final boolean refresh;

    public NoteWebViewClient(NoteDetailFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The flag is set before the refresh call, so anything that call reads already sees the
        // page as finished. This runs on every finished page, not only the first.
        fragment.h5PageFinished = true;
        if (refresh) {
            NoteDetailFragment.callRefreshContent(fragment);
        }
    }
}
