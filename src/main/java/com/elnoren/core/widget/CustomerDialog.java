/*
 * Builds the app's standard dialog from one layout: the constructor finds the message view and the
 * two buttons, and the fluent setters fill them and return the dialog for chaining. A button
 * setter also makes its button visible. Every bound click first calls the caller's listener, if
 * any, with the dialog's standard button id, then dismisses.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** The app's message dialog: a message and up to two buttons; a button click also closes it. */
public class CustomerDialog extends Dialog {
    protected final TextView messageView;
    protected final Button positiveButton;
    protected final Button negativeButton;

    public CustomerDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_customer);
        messageView = findViewById(R.id.tv_message);
        positiveButton = findViewById(R.id.btn_positive);
        negativeButton = findViewById(R.id.btn_negative);
    }

    public CustomerDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public CustomerDialog setMessage(int textId) {
        // The resource overloads read text with getText, so styled string resources keep their
        // spans.
        return setMessage(getContext().getText(textId));
    }

    public CustomerDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getText(textId), listener);
    }

    public CustomerDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        bind(positiveButton, text, listener, BUTTON_POSITIVE);
        return this;
    }

    public CustomerDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getText(textId), listener);
    }

    public CustomerDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        bind(negativeButton, text, listener, BUTTON_NEGATIVE);
        return this;
    }

    /**
     * which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both buttons and tell
     * them apart; binding a button again replaces its text and click handler.
     */
    private void bind(Button button, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CustomerDialog.this, which);
                }
                // Runs after the listener, so every bound click closes the dialog whether or not a
                // listener was given.
                dismiss();
            }
        });
    }
}
