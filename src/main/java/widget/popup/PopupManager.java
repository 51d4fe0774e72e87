/*
 * Shared singleton that remembers the last popup passed in and dismisses any earlier one that is
 * still showing.
 */
package widget.popup;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/** Keeps one popup on screen at a time: a popup added closes the ones added before it. */
public class PopupManager {
    private static final PopupManager INSTANCE = new PopupManager();
    private final List<PopupWindow> popups = new ArrayList<>();

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public void add(PopupWindow popup) {
        for (PopupWindow shown : popups) {
            // The same popup added again is skipped, so it stays open.
            if (shown != popup && shown.isShowing()) {
                shown.dismiss();
            }
        }
        // After each add the list holds only the newest popup; add itself never shows it.
        popups.clear();
        popups.add(popup);
    }
}
