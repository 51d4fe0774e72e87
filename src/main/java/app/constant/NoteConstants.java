/*
 * Holds the string keys of the note screens' arguments and the int values those screens compare
 * against.
 */
package app.constant;

/**
 * Keys and values of the note screens' arguments. The page modes here share one range with
 * NoteMode and PageMode (all differ; 0 is a plain note), the "from" values with PageFrom.
 */
public class NoteConstants {
    /**
     * KEY_PAGE_MODE ("pageMode") and EXTRA_MODE ("mode") are different extras. A value put under
     * one is not read under the other.
     */
    public static final String KEY_PAGE_MODE = "pageMode";
    /** The editor screen's mode extra. */
    public static final String EXTRA_MODE = "mode";

    /**
     * 5 to 10 sit between PageMode's 1 to 4 and NoteMode's 11 to 15.
     */
    public static final int PAGE_MODE_CLASS = 5;
    /** A note in the recycle bin: no pull-down refresh, the menu instead of share. */
    public static final int PAGE_MODE_RECYCLE = 6;
    public static final int MODE_TEACH_PLAN = 7;
    public static final int MODE_LESSON_PLAN = 8;
    public static final int MODE_GROUP = 9;
    public static final int MODE_SYNC = 10;
    /**
     * This equals PageMode.READ_ONLY, so a page mode of 1 means read-only under either name.
     */
    public static final int MODE_READ_ONLY = 1;

    /** Opened from a reply notice. */
    public static final int FROM_REPLY_NOTICE = 1;
    /** Opened to show one reply. */
    public static final int FROM_REPLY_LOCATE = 2;
}
