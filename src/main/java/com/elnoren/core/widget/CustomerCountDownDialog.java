/*
 * Extends the message dialog with a positive button that shows the seconds left and counts down on
 * the main thread while the dialog is started. When the count reaches zero it clicks that button,
 * which runs its listener and closes the dialog. setCountDownButton must run before the dialog
 * starts for any countdown to be scheduled.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/** A message dialog whose button counts down while shown and clicks itself at zero. */
public class CustomerCountDownDialog extends CustomerDialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String buttonText;
    private int secondsLeft;
    private int stepSeconds;

    public CustomerCountDownDialog(Context context) {
        super(context);
    }

    /**
     * stepSeconds is both the amount each tick subtracts and the delay between ticks; e.g. seconds
     * 10, step 2 shows 10, 8, 6, 4, 2 and clicks on the fifth tick, 10 s after start.
     */
    public CustomerCountDownDialog setCountDownButton(int textId, DialogInterface.OnClickListener listener, int seconds, int stepSeconds) {
        setPositiveButton(textId, listener);
        this.buttonText = getContext().getString(textId);
        this.secondsLeft = seconds;
        this.stepSeconds = stepSeconds;
        positiveButton.setText(buttonText + " (" + secondsLeft + ")");
        return this;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft -= stepSeconds;
            // Uses <= so a count that is not a multiple of the step still ends, e.g. 5 with step 2
            // goes 3, 1, then -1 and clicks.
            if (secondsLeft <= 0) {
                positiveButton.performClick();
                return;
            }
            positiveButton.setText(buttonText + " (" + secondsLeft + ")");
            handler.postDelayed(this, stepSeconds * 1000L);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Without a countdown button nothing is scheduled and the dialog behaves like its parent.
        if (buttonText != null) {
            handler.postDelayed(tick, stepSeconds * 1000L);
        }
    }

    @Override
    protected void onStop() {
        // Removing the tick stops a hidden dialog from clicking itself; a later start posts a
        // fresh first tick and continues from the seconds left, not from the original count.
        handler.removeCallbacks(tick);
        super.onStop();
    }
}
