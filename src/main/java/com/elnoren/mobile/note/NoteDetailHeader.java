/*
 * Marks a header row with a type fixed at construction and, once setmNote is called, the NoteInfo
 * it shows; mNote is null until then.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.common.SerializedParcelable;

/**
 * A header row of the note detail list: type 0 heads the note, type 1 its replies.
 */
public class NoteDetailHeader extends SerializedParcelable {
    private int type;
    private NoteInfo mNote;

    public NoteDetailHeader(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public NoteInfo getmNote() {
        return mNote;
    }

    public void setmNote(NoteInfo mNote) {
        this.mNote = mNote;
    }

    public static final Creator<NoteDetailHeader> CREATOR = new Creator<>(NoteDetailHeader[]::new);
}
