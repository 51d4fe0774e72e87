/*
 * The values 3 and 4 follow NoteConstants' FROM_REPLY_NOTICE (1) and FROM_REPLY_LOCATE (2) in the
 * same range.
 */
package app.config;

/** The screen a note page was opened from; 0 is none of these. */
public class PageFrom {
    public static final int TYPE_EDIT = 3;
    public static final int TYPE_TEACH = 4;
}
