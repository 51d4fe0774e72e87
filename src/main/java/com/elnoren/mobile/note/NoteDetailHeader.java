package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A header row of the note detail list: type 0 heads the note, type 1 its replies.
 */
public class NoteDetailHeader implements Parcelable, Serializable {
    private int type;
    private NoteInfo mNote;

    public NoteDetailHeader(int type) {
        this.type = type;
    }

    public void setmNote(NoteInfo mNote) {
        this.mNote = mNote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole object graph goes in as one serialized value, so a round trip keeps every field. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<NoteDetailHeader> CREATOR = new Creator<NoteDetailHeader>() {
        @Override
        public NoteDetailHeader createFromParcel(Parcel in) {
            return (NoteDetailHeader) in.readSerializable();
        }

        @Override
        public NoteDetailHeader[] newArray(int size) {
            return new NoteDetailHeader[size];
        }
    };
}
