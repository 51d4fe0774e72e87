/*
 * Read-only holder for a teaching plan's title, content, puid, creator name, and insert and update
 * times; with no setters, its fields are filled from data.
 */
package com.elnoren.mobile.note.bean;

/**
 * A course's teaching plan.
 */
public class TeachPlan {
    private String title;
    private String content;
    private String puid;
    private String createName;
    private long insertTime;
    private long updateTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPuid() {
        return puid;
    }

    public String getCreateName() {
        return createName;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
