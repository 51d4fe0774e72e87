/*
 * Integer page modes for the note screen. Callers compare them as plain ints against the modes of
 * NoteConstants and PageMode.
 */
package app.config;

/**
 * Ways the note screen is shown (its page mode, argument NoteConstants.KEY_PAGE_MODE). They share
 * one range of values with the page modes of NoteConstants and PageMode, so all differ; 0, a note
 * opened with no mode, is the plain note with its title.
 */
public class NoteMode {
    public static final int MODE_TITLE = 0;
    /**
     * 11 through 15 sit above NoteConstants' 5 to 10 and PageMode's 1 to 4, so a new mode here
     * needs 16 or more.
     */
    public static final int MODE_NO_TITLE = 11;
    public static final int MODE_TITLE_ALT = 12;
    /** Opens the note's reward list instead of the note. */
    public static final int MODE_REWARD = 13;
    /** The note without its replies. */
    public static final int MODE_NO_REPLY = 14;
    /** The note cast to the classroom screen. */
    public static final int MODE_SCREEN_CAST = 15;
}
