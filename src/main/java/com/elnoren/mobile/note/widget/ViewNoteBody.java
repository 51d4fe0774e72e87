/*
 * A LinearLayout that adds nothing to its parent's behaviour and declares the callback interface
 * the body's user actions are passed to, one method per action, mostly with no argument or a
 * single int.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnoren.mobile.note.NoteInfo;

/** The note's body view; what a user does on it goes to an OnBodyActionListener. */
public class ViewNoteBody extends LinearLayout {

    /** The actions of the note body. */
    public interface OnBodyActionListener {
        void onStatusChanged(int status);

        void onHideKeyboard();

        void onReplyOrderChanged(int replyOrder);

        void onRefreshContent();

        void onSyncReplies();

        void onReload();

        void onResetInput();

        void onCreatorClick();

        void onDeleteClick();

        /**
         * The only callback that carries the note itself, so the receiver can build the share from
         * it without keeping the note elsewhere.
         */
        void onShareClick(NoteInfo noteInfo);
    }

    public ViewNoteBody(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
