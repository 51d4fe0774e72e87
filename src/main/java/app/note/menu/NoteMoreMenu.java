/*
 * Builds the note's "more" popup on demand. createPopup fills a ListView from the
 * R.array.note_more_menu_items strings and wraps it in a focusable 160dp-wide PopupWindow. A
 * tapped row's position is mapped to a listener method in click. Positions 0 to 9 map to fixed
 * methods and any later row to sort(), so the array's order and click's switch must stay in step.
 */
package app.note.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

import lib.core.ui.util.ScreenUtils;

/**
 * The note's "more" menu: a popup list of note actions; a tap closes it and calls the matching
 * OnItemClickListener method.
 */
public class NoteMoreMenu {

    public interface OnItemClickListener {
        void onReply();

        void onEdit();

        void onShare();

        void onDelete();

        void onMove();

        void onCopy();

        void onCollect();

        void onReport();

        void onForward();

        void onHistory();

        void sort();
    }

    /**
     * The listener is read at tap time, so it may be set before or after createPopup.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The menu as a popup, its items in the order of R.array.note_more_menu_items. */
    public PopupWindow createPopup(Activity activity) {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.note_more_menu_items)));
        // The last argument makes the popup focusable, so it takes key and touch focus while
        // shown.
        final PopupWindow popup = new PopupWindow(list, ScreenUtils.dp2px(activity, 160),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The popup is dismissed before anything else, even when no listener is set.
            popup.dismiss();
            if (listener != null) {
                click(position);
            }
        });
        return popup;
    }

    /**
     * item is the tapped row's position in the string array, counted from 0.
     */
    private void click(int item) {
        switch (item) {
            case 0: listener.onReply(); break;
            case 1: listener.onEdit(); break;
            case 2: listener.onShare(); break;
            case 3: listener.onDelete(); break;
            case 4: listener.onMove(); break;
            case 5: listener.onCopy(); break;
            case 6: listener.onCollect(); break;
            case 7: listener.onReport(); break;
            case 8: listener.onForward(); break;
            case 9: listener.onHistory(); break;
            // Any position past 9 ends up here; row 10 of the array, for example, calls sort().
            default: listener.sort(); break;
        }
    }
}
