/*
 * Watches an activity's window for the soft keyboard showing or hiding and passes each change to a
 * list of callbacks. register keeps one Watcher per window as a tag on the decor view and hooks it
 * to the view tree's layout pass. After each layout the watcher measures how much of the window
 * lies below the visible frame, and it calls back only when the shown state flips.
 */
package library.visibility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import com.elnoren.mobile.R;

/** Tells callbacks when the soft keyboard of an activity shows or hides. */
public class ViewVisibilityHelper {

    public interface VisibilityCallback {
        /**
         * visible: the keyboard shows now; mode: the window's soft input mode. Returns true when it
         * has dealt with the change for good: callbacks registered after it are not told.
         */
        boolean onVisibilityChanged(Activity activity, boolean visible, int mode);
    }

    /** Registers callback for the activity's keyboard changes (once, however often it is called). */
    public static void register(Activity activity, VisibilityCallback callback) {
        View root = activity.getWindow().getDecorView();
        // The tag ties one watcher to each decor view, so later registrations share its list
        // instead of adding more layout listeners.
        Watcher watcher = (Watcher) root.getTag(R.id.view_visibility_watcher);
        if (watcher == null) {
            watcher = new Watcher(activity, root);
            root.setTag(R.id.view_visibility_watcher, watcher);
            root.getViewTreeObserver().addOnGlobalLayoutListener(watcher);
        }
        // contains compares with equals, so a callback equal to one already listed is not added
        // again.
        if (!watcher.callbacks.contains(callback)) {
            watcher.callbacks.add(callback);
        }
    }

    /** Compares the window's visible frame with its height after each layout. */
    private static class Watcher implements ViewTreeObserver.OnGlobalLayoutListener {
        final List<VisibilityCallback> callbacks = new ArrayList<>();
        private final Activity activity;
        private final View root;
        /**
         * Starts false, so a first layout with the keyboard hidden reports nothing.
         */
        private boolean visible;

        Watcher(Activity activity, View root) {
            this.activity = activity;
            this.root = root;
        }

        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            // Counts as shown when more than a quarter of the height lies below the visible frame:
            // height 2000 with frame bottom 1200 leaves 800 > 500, while a 100 px bar below leaves
            // 100, not shown.
            boolean shown = root.getHeight() - frame.bottom > root.getHeight() / 4;
            if (shown == visible) {
                return;
            }
            visible = shown;
            int mode = activity.getWindow().getAttributes().softInputMode;
            // A copy is iterated, so a callback may register others without disturbing this loop.
            for (VisibilityCallback callback : new ArrayList<>(callbacks)) {
                if (callback.onVisibilityChanged(activity, shown, mode)) {
                    break;
                }
            }
        }
    }
}
