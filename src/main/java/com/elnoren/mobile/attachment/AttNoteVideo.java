/*
 * Serializable holder for the note video's resource id, cloud object id, title and cover image,
 * read through getters.
 */
package com.elnoren.mobile.attachment;

import java.io.Serializable;

/**
 * The note-video part of an attachment: the cloud object that holds the video.
 */
public class AttNoteVideo implements Serializable {
    private String resid;
    private String objectId2;
    private String fileTitle;
    private String coverUrl;

    public String getResid() {
        return resid;
    }

    /**
     * Reads the objectId2 field, so anything that maps fields by name sees that name, not
     * objectId.
     */
    public String getObjectId() {
        return objectId2;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
