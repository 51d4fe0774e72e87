/*
 * A RecyclerView that adds no behaviour of its own and is built from layout XML through the
 * two-argument constructor.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The note screen's list of content and replies. */
public class PowerfulRecyclerView extends RecyclerView {

    public PowerfulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
