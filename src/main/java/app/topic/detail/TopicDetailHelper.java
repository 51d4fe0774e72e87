/*
 * Exposes three methods to the page's script. Each forwards its arguments to the
 * NoteDetailListener by posting to a Handler on the main looper, so the listener only runs on the
 * main thread, in the order the page made its calls.
 */
package app.topic.detail;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The script bridge of a topic's or note's web content: the page asks the screen to scroll the list
 * to a point of the page, to scroll the page's own content, and reports its content height. The
 * page's calls arrive on the web view's thread and reach the NoteDetailListener on the main thread.
 */
public class TopicDetailHelper {

    /** The screen that shows the web content. */
    public interface NoteDetailListener {
        void scrollWebTo(int y);

        void scrollWebView(int x, int y);

        void onWebContentHeightChanged(int height);
    }

    /**
     * Bound to the main looper whatever thread builds the helper, because the JavascriptInterface
     * calls do not arrive on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NoteDetailListener listener;

    public TopicDetailHelper(NoteDetailListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void scrollTo(final int y) {
        handler.post(() -> listener.scrollWebTo(y));
    }

    @JavascriptInterface
    public void scrollContent(final int x, final int y) {
        handler.post(() -> listener.scrollWebView(x, y));
    }

    @JavascriptInterface
    public void onContentHeight(final int height) {
        handler.post(() -> listener.onWebContentHeightChanged(height));
    }
}
