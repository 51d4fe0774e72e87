/*
 * Holds one text block's text, fixed at construction; ContentItems always passes a non-null
 * string, possibly empty.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.common.SerializedParcelable;

/**
 * A text block of a note's content.
 */
public class NoteText extends SerializedParcelable {
    private String text;

    public NoteText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public static final Creator<NoteText> CREATOR = new Creator<>(NoteText[]::new);
}
