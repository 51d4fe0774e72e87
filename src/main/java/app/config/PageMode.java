/*
 * Integer page modes 1 to 4, the low end of the range shared with NoteConstants (5 to 10) and
 * NoteMode (0 and 11 to 15).
 */
package app.config;

/** Kinds of page and roles a note is opened in; none is 0, the value of a plain note. */
public class PageMode {
    public static final int READ_ONLY = 1;
    public static final int PREVIEW = 2;
    /** Opened from a course (a page mode beside those of NoteConstants and NoteMode). */
    public static final int COURSE = 3;
    public static final int SHARED = 4;
}
