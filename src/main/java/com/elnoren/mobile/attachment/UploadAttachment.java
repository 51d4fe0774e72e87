/*
 * Pairs an attachment with the id of the editor data it uploads for; both are fixed at
 * construction and have only getters.
 */
package com.elnoren.mobile.attachment;

/**
 * An attachment being uploaded, with the id of the editor data it belongs to.
 */
public class UploadAttachment {
    private String id;
    private Attachment attachment;

    public UploadAttachment(String id, Attachment attachment) {
        this.id = id;
        this.attachment = attachment;
    }

    public String getId() {
        return id;
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
