/*
 * Holds the reply list footer's state as plain fields with no views of its own. The screen sets
 * loading, failure, end text and scroll offset, and the adapter asks canLoadMore and
 * isFooterVisible. loading and failed are never both true, because switching either on clears the
 * other.
 */
package app.note.helper;

import android.text.TextUtils;

/**
 * The load-more footer of the note's reply list: loading, a failed load, the end text ("that's
 * all") or, while more can be loaded, its tag (a hint). The list adapter shows it; the screen
 * drives it and tells it how far the list is scrolled.
 */
public class DragTouchHelper {
    private String footerText = "";
    private String tag = "";
    private boolean loading;
    private boolean failed;
    /**
     * The offset starts at 0, so the list counts as at its top until the screen reports a scroll.
     */
    private int scrollOffset;

    public void setFooterText(String footerText) {
        // Null is stored as "", so the emptiness checks treat null and empty the same.
        this.footerText = footerText == null ? "" : footerText;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setTag(String tag) {
        this.tag = tag == null ? "" : tag;
    }

    public String getTag() {
        return tag;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // Starting a new load clears an earlier failure; setLoading(false) leaves failed as it
        // was.
        if (loading) {
            failed = false;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
        if (failed) {
            loading = false;
        }
    }

    public boolean isFailed() {
        return failed;
    }

    public void updateScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /** Whether the list may ask for more: not loading, no failure and no end text. */
    public boolean canLoadMore() {
        // Any end text blocks further loads until it is cleared with setFooterText("") or null.
        return !loading && !failed && TextUtils.isEmpty(footerText);
    }

    /**
     * Loading and a failure always show; the end text shows while the list is at its top, that is
     * while all of it fits on the screen.
     */
    public boolean isFooterVisible() {
        // && binds tighter than ||, so the offset gates only the end text. Offset 120 with failed
        // true is visible; offset 120 with only end text is hidden.
        return loading || failed || !TextUtils.isEmpty(footerText) && scrollOffset <= 0;
    }
}
