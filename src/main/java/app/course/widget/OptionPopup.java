/*
 * Builds a focusable PopupWindow, sized to its content, holding one CheckBox per action in a
 * vertical column. Each box's change listener reports that box's action string and its new checked
 * state.
 */
package app.course.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup of on/off options; toggling one tells the OptionListener its action and whether it is
 * now shown.
 */
public class OptionPopup {

    public interface OptionListener {
        void onToggleAction(String action, boolean show);
    }

    /** One check box per action, checked where shown[i] is true. */
    public static PopupWindow create(Context context, String[] actions, boolean[] shown, final OptionListener listener) {
        LinearLayout options = new LinearLayout(context);
        options.setOrientation(LinearLayout.VERTICAL);
        // shown must be at least as long as actions, otherwise this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < actions.length; i++) {
            final String action = actions[i];
            CheckBox option = new CheckBox(context);
            // The action string is both the label and the value reported, so two equal actions
            // cannot be told apart by the listener.
            option.setText(action);
            // The initial state is set before the change listener is attached, so building the
            // popup never calls the listener.
            option.setChecked(shown[i]);
            option.setOnCheckedChangeListener((view, checked) -> listener.onToggleAction(action, checked));
            options.addView(option);
        }
        // The final true makes the popup focusable, so it takes key and touch input.
        PopupWindow popup = new PopupWindow(options, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // On older Android versions a PopupWindow needs a background drawable for an outside touch
        // to dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        return popup;
    }
}
