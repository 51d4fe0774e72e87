/*
 * Extends Note with the fields the detail screen reads, each behind a plain getter and often a
 * setter. convertFromNote makes one from any Note by writing it to JSON and reading that text back
 * as a NoteInfo.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.UserAuth;
import lib.common.json.JsonSerializer;

import java.util.List;

/**
 * A note as the detail screen shows it: the note plus its creator, notebook, praise, reply and
 * permission details.
 */
public class NoteInfo extends Note {
    private String createrId;
    private String createrName;
    private String createrPuid;
    private String createrPic;
    private String schoolname;
    private String notebookName;
    private String draftCid;
    private String shareUrl;
    private int openedState;
    private int readPersonCount;
    private int readCount;
    /**
     * A ready-made display string kept apart from Note's long updateTime; nothing here keeps the
     * two in step.
     */
    private String updateTimeStr;
    private int isPraise;
    /**
     * praise_count and praise_users are set separately; setting one does not change the other.
     */
    private int praise_count;
    private List<PraiseUser> praise_users;
    private int reply_count;
    private UserAuth userAuth;
    /**
     * Images held apart from the note's content; nothing here fills this list from the content.
     */
    private List<NoteImage> imgs;

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public String getDraftCid() {
        return draftCid;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<NoteImage> imgs) {
        this.imgs = imgs;
    }

    /** A NoteInfo holding a copy of every field of the note, so later changes to one leave the other. */
    public static NoteInfo convertFromNote(Note note) {
        JsonSerializer json = JsonSerializer.getInstance();
        // Every field the serializer writes carries over, and nested objects such as editorData
        // and attachments are rebuilt from the text rather than shared; NoteInfo fields that the
        // JSON lacks come back at their defaults.
        return json.fromJson(json.toJson(note), NoteInfo.class);
    }

    /**
     * Declared again so that a CREATOR looked up on NoteInfo is this one, whose array factory
     * makes NoteInfo arrays rather than Note arrays.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<>(NoteInfo[]::new);
}
