/*
 * Wraps a list of attachments in one parcelable object. The setter keeps the list it is given, not
 * a copy, and getAttachmentList returns null until the setter is called.
 */
package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.SerializedParcelable;

import java.util.ArrayList;

/**
 * The attachments row of the note detail list.
 */
public class AttachmentList extends SerializedParcelable {
    private ArrayList<Attachment> attachmentList;

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public static final Creator<AttachmentList> CREATOR = new Creator<>(AttachmentList[]::new);
}
