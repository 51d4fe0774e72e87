package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A text block of a note's content.
 */
public class NoteText implements Parcelable, Serializable {
    private String text;

    public NoteText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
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

    public static final Creator<NoteText> CREATOR = new Creator<NoteText>() {
        @Override
        public NoteText createFromParcel(Parcel in) {
            return (NoteText) in.readSerializable();
        }

        @Override
        public NoteText[] newArray(int size) {
            return new NoteText[size];
        }
    };
}
