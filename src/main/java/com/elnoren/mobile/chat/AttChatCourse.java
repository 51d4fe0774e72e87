/*
 * Serializable chat-course part of an attachment: its type code, its id and a live status that
 * code can set.
 */
package com.elnoren.mobile.chat;

import com.elnoren.mobile.live.LiveStatus;

import java.io.Serializable;

/**
 * The chat-course part of an attachment; atype 41 is an online course.
 */
public class AttChatCourse implements Serializable {
    private int atype;
    private int aid;
    private LiveStatus liveStatus;

    public int getAtype() {
        return atype;
    }

    public int getAid() {
        return aid;
    }

    public void setLiveStatus(LiveStatus liveStatus) {
        this.liveStatus = liveStatus;
    }
}
