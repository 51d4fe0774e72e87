/*
 * Adds a scroll listener to the RecyclerView that, after every scroll event, reads the page's
 * current offset and sets the toolbar's lower part to VISIBLE or GONE.
 */
package app.toolbar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Shows the toolbar's lower part while the page is scrolled away from its top, hides it at the top. */
public class ToolbarHelper {

    /** The page that owns the toolbar. */
    public interface ToolbarListener {
        /** How far the page is scrolled now. */
        int getScrollOffset();

        void setToolbarVisibility(int visibility);
    }

    /** After each scroll of list, sets the listener's toolbar visibility from its scroll offset. */
    public static void attach(RecyclerView list, final ToolbarListener listener) {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The offset is read from the page after each scroll rather than worked out from
                // dy, so the result never depends on how far this one event moved; 0 gives GONE, 1
                // or more gives VISIBLE.
                listener.setToolbarVisibility(listener.getScrollOffset() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
