/*
 * Lays out three equal-width text tabs, built in the constructor from the parallel KEYS and TITLES
 * arrays. The selected tab is marked by the view's selected state, which the colour state list
 * turns into its text colour. A tap on an unselected tab selects only that tab and reports its
 * key.
 */
package app.lesson;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** The tabs of a lesson plan, before, in and after class; a tap selects one and tells the listener. */
public class LessonTabView extends LinearLayout {
    /** Told the key of the tab selected: classBefore, classCenter or classAfter. */
    public interface OnTabChangeListener {
        void onLessonTabChanged(String tab);
    }

    /**
     * KEYS and TITLES are read at the same index, so both must keep the same length and order.
     */
    private static final String[] KEYS = {"classBefore", "classCenter", "classAfter"};
    private static final int[] TITLES = {R.string.lesson_tab_before, R.string.lesson_tab_center, R.string.lesson_tab_after};
    private OnTabChangeListener listener;

    public LessonTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < KEYS.length; i++) {
            TextView tab = new AppCompatTextView(context);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(ContextCompat.getColorStateList(context, R.color.lesson_tab_text));
            // The first tab starts selected without calling the listener, so the listener is never
            // told of the starting tab, classBefore.
            tab.setSelected(i == 0);
            String key = KEYS[i];
            // Each click listener keeps its own key from this pass of the loop.
            tab.setOnClickListener(v -> select(v, key));
            // Width 0 with weight 1 splits the row equally among the three tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    private void select(View tab, String key) {
        // Tapping the tab that is already selected does nothing, so the listener is not told
        // twice.
        if (tab.isSelected()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is visited, so exactly one stays selected. For example, tapping the
            // third tab deselects the first two, selects the third, and reports "classAfter".
            getChildAt(i).setSelected(getChildAt(i) == tab);
        }
        if (listener != null) {
            listener.onLessonTabChanged(key);
        }
    }
}
