/*
 * Builds a horizontal title bar entirely in code: a left action, a title taking all remaining
 * width, then two right actions, each as tall as the bar. The toolbar is the click listener of all
 * three actions and forwards each tap, with the tapped view, to one settable listener, so a caller
 * tells the actions apart by comparing against the getters. Callers change text, icons and
 * visibility through those same getters.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * The screens' title bar: a left action (back, id btnLeft), the title and two right actions. A tap
 * on an action goes to its OnActionClickListener.
 */
public class CToolbar extends LinearLayout implements View.OnClickListener {

    /** Told of a tap on one of the toolbar's actions. */
    public interface OnActionClickListener {
        /** action: the left action or one of the right actions (compare with getLeftAction() etc.). */
        void onActionClick(CToolbar toolbar, View action);
    }

    private final ActionView leftAction;
    private final AppCompatTextView titleView;
    private final ActionView rightAction2;
    private final ActionView rightAction;
    private OnActionClickListener actionListener;

    public CToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftAction = new ActionView(context);
        // Gives the left action a known id and a fixed back label from the start.
        leftAction.setId(R.id.btnLeft);
        leftAction.setText("返回");
        titleView = new AppCompatTextView(context);
        titleView.setGravity(Gravity.CENTER);
        // Size is in sp, setTextSize's default unit; single line keeps a long title from growing
        // the bar's height.
        titleView.setTextSize(17);
        titleView.setSingleLine();
        rightAction2 = new ActionView(context);
        rightAction = new ActionView(context);
        addView(leftAction, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Width 0 with weight 1 gives the title whatever width the actions leave, so it stays
        // between them however wide their labels get.
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Added in this order, rightAction2 sits to the left of rightAction, which is at the far
        // end.
        addView(rightAction2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(rightAction, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        leftAction.setOnClickListener(this);
        rightAction2.setOnClickListener(this);
        rightAction.setOnClickListener(this);
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public ActionView getLeftAction() {
        return leftAction;
    }

    public ActionView getRightAction() {
        return rightAction;
    }

    public ActionView getRightAction2() {
        return rightAction2;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        actionListener = listener;
    }

    @Override
    public void onClick(View action) {
        // Taps before a listener is set, or after it is set to null, are dropped; the title has no
        // click listener at all.
        if (actionListener != null) {
            actionListener.onActionClick(this, action);
        }
    }
}
