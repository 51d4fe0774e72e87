/*
 * Where a reply sits in a note's reply list: the reply's record and the list's total count, both
 * readable only.
 */
package com.elnoren.mobile.group;

/**
 * Where a reply stands in a note's reply list.
 */
public class ReplyPosition {
    private int record;
    private int allCount;

    public int getRecord() {
        return record;
    }

    public int getAllCount() {
        return allCount;
    }
}
