/*
 * Plain data holder for one note, read and written through getters and setters; its one piece of
 * logic is getTempAttachment, which parses tempAttachment_str on first need and keeps the result
 * in tempAttachment.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.SerializedParcelable;
import com.elnoren.mobile.editor.bean.EditorData;
import lib.common.json.JsonSerializer;

import java.util.ArrayList;

/**
 * A note as it is stored on the device and sent by the backend. It is Serializable so that a deep
 * copy, and a Parcel, take the whole note with its editor data and attachments.
 */
public class Note extends SerializedParcelable {
    /**
     * The note's id; CreateNoteActivity sets it from its noteId extra when it has to start from a
     * blank note.
     */
    private String cid;
    private String title;
    private String content;
    private String notebookCid;
    private int editStatus;
    private int category;
    private String userId;
    private int isRtf;
    private long createTime;
    private long updateTime;
    /**
     * When present, the note editor shows and saves this object's content in place of the content
     * field.
     */
    private EditorData editorData;
    private ArrayList<Attachment> attachment;
    /**
     * JSON form of tempAttachment; setTempAttachment does not update it, and setting it does not
     * clear an already parsed tempAttachment.
     */
    private String tempAttachment_str;
    private Attachment tempAttachment;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getCategory() {
        return category;
    }

    public String getUserId() {
        return userId;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public EditorData getEditorData() {
        return editorData;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    public String getTempAttachment_str() {
        return tempAttachment_str;
    }

    public void setTempAttachment_str(String tempAttachment_str) {
        this.tempAttachment_str = tempAttachment_str;
    }

    public void setTempAttachment(Attachment tempAttachment) {
        this.tempAttachment = tempAttachment;
    }

    /**
     * The attachment still being added to the note. A stored note holds it only as JSON in
     * tempAttachment_str, so it is read from there when not yet set.
     */
    public Attachment getTempAttachment() {
        // A null or empty string leaves the result null; once parsed, the cached object is
        // returned even if tempAttachment_str changes later.
        if (tempAttachment == null && !TextUtils.isEmpty(tempAttachment_str)) {
            tempAttachment = JsonSerializer.getInstance().fromJson(tempAttachment_str, Attachment.class);
        }
        return tempAttachment;
    }

    public String getNoteTitle(Context context) {
        // Returns the stored title unchanged, null when none was set.
        return title;
    }

    /**
     * Creator is given Note[]::new, so the arrays it makes are Note arrays.
     */
    public static final Creator<Note> CREATOR = new Creator<>(Note[]::new);
}
