/*
 * Lets a Serializable model also act as a Parcelable by writing itself into the parcel as a single
 * Serializable and reading it back with Java serialization. Each subclass supplies a CREATOR built
 * from this Creator, with an array factory such as a constructor reference to its array type.
 */
package com.elnoren.mobile.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.function.IntFunction;

/**
 * A model that parcels itself as one serialized value, so a round trip keeps every field of its
 * whole object graph.
 */
public abstract class SerializedParcelable implements Parcelable, Serializable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every object reachable from the model must be Serializable, or writing fails with a
        // RuntimeException; transient fields come back at their defaults.
        dest.writeSerializable(this);
    }

    /** Reads back what writeToParcel wrote; each model's CREATOR is one of these. */
    public static class Creator<T> implements Parcelable.Creator<T> {
        private final IntFunction<T[]> arrays;

        public Creator(IntFunction<T[]> arrays) {
            this.arrays = arrays;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T createFromParcel(Parcel in) {
            // Unchecked cast: the caller gets whatever object the parcel held, typed as T.
            return (T) in.readSerializable();
        }

        @Override
        public T[] newArray(int size) {
            // Java cannot create an array from a type parameter, so the supplied factory builds a
            // T[] of the requested size.
            return arrays.apply(size);
        }
    }
}
