/*
 * Shows an item-list dialog whose taps are turned into fixed button names and passed to a Listener
 * together with the caller's source.
 */
package app.mobile.ui.tools.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.elnoren.mobile.R;

/**
 * The note's tool dialog: a list of the note's tool buttons (edit, export, delete, readers, the
 * author); a tap tells the Listener the button's name and the source the dialog was opened with.
 */
public class ToolDialog {
    /**
     * Indexed by the tapped item's position, so its order and length must match
     * R.array.tool_dialog_buttons; an extra array item would throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] BUTTONS = {"BUTTON_EDIT", "BUTTON_EXPORT", "BUTTON_DELETE", "BUTTON_READ_COUNT",
            "BUTTON_USER"};

    public interface Listener {
        void onButtonClick(String buttonName, String source);
    }

    /** Shows the dialog; the source (e.g. the note's edit state as JSON) goes with every tap. */
    public static AlertDialog show(Context context, final String source, final Listener listener) {
        // The listener is called on every tap without a null check, so it must not be null.
        return new AlertDialog.Builder(context)
                .setItems(R.array.tool_dialog_buttons, (dialog, which) -> listener.onButtonClick(BUTTONS[which], source))
                .show();
    }
}
