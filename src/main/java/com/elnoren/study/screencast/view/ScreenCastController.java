/*
 * The bar registers itself as the owner of one listener while attached and removes it when
 * detached, so the manager keeps no reference to a detached view. Status 1 shows as on, 2 as busy,
 * and any other value as off.
 */
package com.elnoren.study.screencast.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.study.screencast.ClassCastScreenManager;

import screencast.core.ScreenCastStateListener;

/** The cast bar of a note page: says the cast's status, kept current while it is shown. */
public class ScreenCastController extends AppCompatTextView {
    /**
     * Held in a field so the very instance that was added is the one later removed; a fresh method
     * reference would not match in removeListener.
     */
    private final ScreenCastStateListener listener = this::showState;

    public ScreenCastController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the bar with the cast's current state. */
    public void show() {
        setVisibility(View.VISIBLE);
        showState(ClassCastScreenManager.getInstance().getStatus());
    }

    private void showState(int state) {
        setText(state == 1 ? R.string.screen_cast_on : state == 2 ? R.string.screen_cast_busy : R.string.screen_cast_off);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ClassCastScreenManager.getInstance().addListener(this, listener);
        // Re-reads the status, because changes made while the view was detached were not heard.
        showState(ClassCastScreenManager.getInstance().getStatus());
    }

    @Override
    protected void onDetachedFromWindow() {
        ClassCastScreenManager.getInstance().removeListener(listener);
        super.onDetachedFromWindow();
    }
}
