/*
 * Serializable permission flags for replies, in which 1 allows an action. Only delete has a
 * getter; add, update and top-set are written and carried along when serialized.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * What the user may do with replies (1 = yes).
 */
public class ReplyAuth implements Serializable {
    private int add;
    private int delete;
    private int update;
    private int topSet;

    public void setAdd(int add) {
        this.add = add;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setTopSet(int topSet) {
        this.topSet = topSet;
    }
}
