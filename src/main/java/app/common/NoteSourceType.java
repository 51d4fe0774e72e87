/*
 * Integer codes for the place a note was opened from, 1 through 5. Code compares them as plain
 * ints, so each value must stay distinct.
 */
package app.common;

/** Where a note was opened from; 0 is none of these. */
public class NoteSourceType {
    public static final int TYPE_NOTEBOOK = 1;
    public static final int TYPE_SHARED_NOTEBOOK = 2;
    public static final int TYPE_FOLDER = 3;
    public static final int TYPE_FLOOR = 4;
    public static final int TYPE_READ_ONLY = 5;
}
