/*
 * Holds a note's cid, a type and an orders value; all three are set through setters, and only
 * orders can be read back.
 */
package com.elnoren.mobile.note;

/**
 * The order the replies of one note are listed in: orders 0 is oldest first.
 */
public class NoteReplyOrder {
    private String cid;
    private int type;
    private int orders;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
