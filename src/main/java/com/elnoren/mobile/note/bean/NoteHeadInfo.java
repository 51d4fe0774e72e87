/*
 * Gathers what the note page header shows, written through setters only; nothing here reads the
 * values back.
 */
package com.elnoren.mobile.note.bean;

/**
 * The header the note page shows above the content (creator, times, what the user may do).
 */
public class NoteHeadInfo {
    /**
     * puid and cid are stored as given, with no check that either is set.
     */
    private String puid;
    private String cid;
    private String content;
    private String createName;
    /**
     * The times and the read count are kept as strings, unlike the long times of Note, so callers
     * set them already formatted.
     */
    private String createTime;
    private String readCount;
    private String updateText;
    private String updateTime;
    private int openedState;
    /**
     * hasDelete, hasEdit and hasReader are int flags; nothing here limits them to 0 and 1 or
     * checks them against each other.
     */
    private int hasDelete;
    private int hasEdit;
    private int hasReader;

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDelete = hasDelete;
    }

    public void setHasEdit(int hasEdit) {
        this.hasEdit = hasEdit;
    }

    public void setHasReader(int hasReader) {
        this.hasReader = hasReader;
    }
}
