package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A notebook (folder) of notes.
 */
public class NoteBook implements Parcelable, Serializable {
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

    @Override
    public int describeContents() {
        return 0;
    }

    /** The whole object graph goes in as one serialized value, so a round trip keeps every field. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<NoteBook> CREATOR = new Creator<NoteBook>() {
        @Override
        public NoteBook createFromParcel(Parcel in) {
            return (NoteBook) in.readSerializable();
        }

        @Override
        public NoteBook[] newArray(int size) {
            return new NoteBook[size];
        }
    };
}
