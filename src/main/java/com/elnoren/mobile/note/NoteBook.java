/*
 * Holds a notebook's cid and name plus the int openedState and operable values; it has only
 * getters, so the fields come from however the object is built or unparcelled.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.common.SerializedParcelable;

/**
 * A notebook (folder) of notes.
 */
public class NoteBook extends SerializedParcelable {
    private String cid;
    private String name;
    private int openedState;
    private int operable;

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public int getOpenedState() {
        return openedState;
    }

    public int getOperable() {
        return operable;
    }

    public static final Creator<NoteBook> CREATOR = new Creator<>(NoteBook[]::new);
}
