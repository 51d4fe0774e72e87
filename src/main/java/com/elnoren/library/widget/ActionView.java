/*
 * Centred text view for toolbar actions, kept at least 48 dp wide so a short label still gives a
 * large tap area.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;

/** A toolbar action: a tappable text with an optional icon. */
public class ActionView extends AppCompatTextView {

    public ActionView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converts 48 dp to pixels with the screen density, e.g. 144 px at density 3.0, truncated
        // toward zero for fractional results.
        setMinWidth((int) (48 * context.getResources().getDisplayMetrics().density));
    }
}
