/*
 * A Parcelable record of a collectable resource, so it can travel between Android components
 * inside an Intent or Bundle. writeToParcel and the Parcel constructor move the six string fields
 * in one fixed order. CREATOR is what the framework calls to rebuild the object on the receiving
 * side. Only key and title are set by a constructor, while id and folderId have no setter and are
 * filled only by unparcelling.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/** A resource a user can collect into a folder and forward: its key names the content. */
public class Resource implements Parcelable {
    private String id;
    private String key;
    private String title;
    private String folderId;
    private String cataid;
    private String content;

    public Resource() {
    }

    public Resource(String key, String title) {
        this.key = key;
        this.title = title;
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them. Reordering or adding
     * a field on one side only shifts every later value into the wrong field.
     */
    protected Resource(Parcel in) {
        id = in.readString();
        key = in.readString();
        title = in.readString();
        folderId = in.readString();
        cataid = in.readString();
        content = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The catalogue the content belongs to (for example 100000021, a note). */
    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    /** The content itself, as JSON of its kind (for example a ResNote). */
    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getFolderId() {
        return folderId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(folderId);
        dest.writeString(cataid);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework looks this field up by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
