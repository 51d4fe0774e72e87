/*
 * A Serializable pair of a user id and a display name for one praise of a note.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A user who praised a note.
 */
public class PraiseUser implements Serializable {
    private int uid;
    private String uname;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
