/*
 * Serializable permission flags for a note item, in which 1 allows delete or update.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * Whether the user may delete or update an item (1 = yes).
 */
public class OperationAuth implements Serializable {
    private int delete;
    /**
     * Only readable here; no setter is defined.
     */
    private int update;

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getUpdate() {
        return update;
    }
}
